package org.brametia.africa;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int launcher_icon_background = 2131099713;

    public static int window_bar = 2131099752;

    public static int window_ground = 2131099753;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_foreground = 2131230843;

    public static int ic_notification = 2131230844;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131558400;
  }

  public static final class plurals {
    private plurals() {}

    public static int claim_reminder_in_days = 2131623936;

    public static int core_group_fallback_and_others = 2131623937;

    public static int list_pending_waiting = 2131623938;

    public static int list_time_days = 2131623939;

    public static int list_time_hours = 2131623940;

    public static int list_time_minutes = 2131623941;

    public static int list_time_weeks = 2131623942;

    public static int people_member_count = 2131623943;

    public static int points_invite_cta_progress = 2131623944;

    public static int search_result_count = 2131623945;

    public static int you_vouch_row_subtitle = 2131623946;

    public static int points_ledger_count = 2131623947;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131755036;

    public static int auth_setup_code_label = 2131755037;

    public static int auth_setup_continue = 2131755038;

    public static int auth_setup_debug_code = 2131755039;

    public static int auth_setup_different_number = 2131755040;

    public static int auth_setup_error_number = 2131755041;

    public static int auth_setup_error_offline = 2131755042;

    public static int auth_setup_error_rate_limited = 2131755043;

    public static int auth_setup_error_request = 2131755044;

    public static int auth_setup_error_suspended = 2131755045;

    public static int auth_setup_error_verify = 2131755046;

    public static int auth_setup_heading = 2131755047;

    public static int auth_setup_intro = 2131755048;

    public static int auth_setup_language_label = 2131755049;

    public static int auth_setup_language_note = 2131755050;

    public static int auth_setup_name_label = 2131755051;

    public static int auth_setup_name_note_blank = 2131755052;

    public static int auth_setup_name_note_filled = 2131755053;

    public static int auth_setup_name_placeholder = 2131755054;

    public static int auth_setup_phone_label = 2131755055;

    public static int auth_setup_phone_placeholder = 2131755056;

    public static int auth_setup_send_code = 2131755057;

    public static int auth_setup_sent_to = 2131755058;

    public static int chat_action_more = 2131755066;

    public static int chat_action_pay = 2131755067;

    public static int chat_blocked_notice = 2131755068;

    public static int chat_bubble_photo_missing = 2131755069;

    public static int chat_bubble_retry = 2131755070;

    public static int chat_bubble_voice_missing = 2131755071;

    public static int chat_composer_attach_camera = 2131755072;

    public static int chat_composer_attach_cancel = 2131755073;

    public static int chat_composer_attach_gallery = 2131755074;

    public static int chat_composer_attach_title = 2131755075;

    public static int chat_composer_no_camera = 2131755076;

    public static int chat_composer_no_picker = 2131755077;

    public static int chat_composer_photo = 2131755078;

    public static int chat_composer_photo_failed = 2131755079;

    public static int chat_composer_placeholder = 2131755080;

    public static int chat_composer_recording = 2131755081;

    public static int chat_composer_send = 2131755082;

    public static int chat_composer_slide_to_cancel = 2131755083;

    public static int chat_composer_talk = 2131755084;

    public static int chat_composer_tap_to_stop = 2131755085;

    public static int chat_empty_pay = 2131755086;

    public static int chat_empty_title = 2131755087;

    public static int chat_header_blocked = 2131755088;

    public static int chat_media_bytes_b = 2131755089;

    public static int chat_media_bytes_kb = 2131755090;

    public static int chat_media_bytes_mb = 2131755091;

    public static int chat_media_opening = 2131755092;

    public static int chat_media_photo = 2131755093;

    public static int chat_media_photo_description = 2131755094;

    public static int chat_media_tap_to_load = 2131755095;

    public static int chat_media_tap_to_load_size = 2131755096;

    public static int chat_media_tap_to_play = 2131755097;

    public static int chat_media_voice_note = 2131755098;

    public static int chat_menu_block = 2131755099;

    public static int chat_menu_report = 2131755100;

    public static int chat_menu_unblock = 2131755101;

    public static int chat_payment_you_received = 2131755102;

    public static int chat_payment_you_sent = 2131755103;

    public static int chat_paywho_empty_body = 2131755104;

    public static int chat_paywho_empty_title = 2131755105;

    public static int chat_paywho_member_handle = 2131755106;

    public static int chat_paywho_section = 2131755107;

    public static int chat_paywho_title = 2131755108;

    public static int chat_paywho_unreachable_body = 2131755109;

    public static int chat_paywho_unreachable_title = 2131755110;

    public static int chat_photo_close = 2131755111;

    public static int chat_photo_failed = 2131755112;

    public static int chat_report_body = 2131755113;

    public static int chat_report_cancel = 2131755114;

    public static int chat_report_detail_placeholder = 2131755115;

    public static int chat_report_reason_abuse = 2131755116;

    public static int chat_report_reason_asked_for_money = 2131755117;

    public static int chat_report_reason_fake_goods = 2131755118;

    public static int chat_report_reason_impersonation = 2131755119;

    public static int chat_report_submit = 2131755120;

    public static int chat_report_title = 2131755121;

    public static int chat_settlement_arrived = 2131755122;

    public static int chat_settlement_failed = 2131755123;

    public static int chat_settlement_going_through = 2131755124;

    public static int chat_settlement_preparing = 2131755125;

    public static int chat_settlement_unknown = 2131755126;

    public static int chat_status_failed = 2131755127;

    public static int chat_status_queued = 2131755128;

    public static int chat_status_sending = 2131755129;

    public static int chat_status_sent = 2131755130;

    public static int claim_amount_zero = 2131755131;

    public static int claim_assurance_named_body = 2131755132;

    public static int claim_assurance_named_title = 2131755133;

    public static int claim_assurance_no_pay_body = 2131755134;

    public static int claim_assurance_no_pay_title = 2131755135;

    public static int claim_assurance_unnamed_body = 2131755136;

    public static int claim_assurance_unnamed_title = 2131755137;

    public static int claim_close = 2131755138;

    public static int claim_collect_button = 2131755139;

    public static int claim_collect_footnote = 2131755140;

    public static int claim_detail_already_collected = 2131755141;

    public static int claim_detail_canceled_by_sender = 2131755142;

    public static int claim_detail_collectable = 2131755143;

    public static int claim_detail_collecting = 2131755144;

    public static int claim_detail_confirming = 2131755145;

    public static int claim_detail_invalid_link = 2131755146;

    public static int claim_detail_loading = 2131755147;

    public static int claim_detail_not_funded = 2131755148;

    public static int claim_detail_not_held = 2131755149;

    public static int claim_detail_received = 2131755150;

    public static int claim_escrow_no_timer = 2131755151;

    public static int claim_escrow_no_timer_line = 2131755152;

    public static int claim_failure_generic = 2131755153;

    public static int claim_failure_no_lock_screen = 2131755154;

    public static int claim_failure_not_provisioned = 2131755155;

    public static int claim_failure_sponsorship = 2131755156;

    public static int claim_failure_unavailable = 2131755157;

    public static int claim_headline_already_collected = 2131755158;

    public static int claim_headline_collecting = 2131755159;

    public static int claim_headline_confirming = 2131755160;

    public static int claim_headline_failed = 2131755161;

    public static int claim_headline_invalid_link = 2131755162;

    public static int claim_headline_loading = 2131755163;

    public static int claim_headline_not_ready = 2131755164;

    public static int claim_headline_received = 2131755165;

    public static int claim_headline_sent_you_money = 2131755166;

    public static int claim_headline_taken_back = 2131755167;

    public static int claim_invite_fee_zero = 2131755168;

    public static int claim_invite_free_note = 2131755169;

    public static int claim_invite_handle_email = 2131755170;

    public static int claim_invite_handle_phone = 2131755171;

    public static int claim_invite_kind_email = 2131755172;

    public static int claim_invite_kind_phone = 2131755173;

    public static int claim_invite_panel_plain_email = 2131755174;

    public static int claim_invite_panel_plain_phone = 2131755175;

    public static int claim_invite_send_button = 2131755176;

    public static int claim_invite_sending = 2131755177;

    public static int claim_invite_title = 2131755178;

    public static int claim_invite_unaffordable = 2131755179;

    public static int claim_nudge_share_text = 2131755180;

    public static int claim_reminder_passed = 2131755181;

    public static int claim_reminder_tomorrow = 2131755182;

    public static int claim_sender_unknown = 2131755183;

    public static int claim_sent_costs_label = 2131755184;

    public static int claim_sent_done = 2131755185;

    public static int claim_sent_headline_claimed = 2131755186;

    public static int claim_sent_headline_failed = 2131755187;

    public static int claim_sent_headline_held = 2131755188;

    public static int claim_sent_headline_loading = 2131755189;

    public static int claim_sent_headline_preparing = 2131755190;

    public static int claim_sent_headline_reclaimed = 2131755191;

    public static int claim_sent_headline_unreadable = 2131755192;

    public static int claim_sent_link_plain = 2131755193;

    public static int claim_sent_next_label = 2131755194;

    public static int claim_sent_nudge = 2131755195;

    public static int claim_sent_take_back = 2131755196;

    public static int claim_sent_taking_back = 2131755197;

    public static int claim_sent_title_email = 2131755198;

    public static int claim_sent_title_phone = 2131755199;

    public static int claim_sent_unreachable = 2131755200;

    public static int claim_sent_who_label = 2131755201;

    public static int claim_sent_who_that_email = 2131755202;

    public static int claim_sent_who_that_phone = 2131755203;

    public static int claim_sent_who_typed_email = 2131755204;

    public static int claim_sent_who_typed_phone = 2131755205;

    public static int core_conversation_fallback_group = 2131755227;

    public static int core_group_fallback_pair = 2131755228;

    public static int core_group_fallback_unnamed = 2131755229;

    public static int core_key_prompt_confirm = 2131755230;

    public static int core_key_prompt_provision = 2131755231;

    public static int core_key_prompt_setup = 2131755232;

    public static int core_unnamed_person = 2131755233;

    public static int gcm_defaultSenderId = 2131755246;

    public static int google_api_key = 2131755250;

    public static int google_app_id = 2131755251;

    public static int google_crash_reporting_api_key = 2131755252;

    public static int google_storage_bucket = 2131755253;

    public static int kit_app_bar_back = 2131755256;

    public static int kit_badge_overflow = 2131755257;

    public static int kit_contact_row_invite = 2131755258;

    public static int kit_contact_row_not_here_yet = 2131755259;

    public static int kit_keypad_delete = 2131755260;

    public static int kit_provider_row_rate_subtitle = 2131755261;

    public static int kit_qr_content_description = 2131755262;

    public static int kit_screen_offline_banner = 2131755263;

    public static int kit_voice_note_download = 2131755264;

    public static int kit_voice_note_play = 2131755265;

    public static int kit_voice_note_tap_to_load = 2131755266;

    public static int ledger_title_arrival = 2131755267;

    public static int ledger_title_cashout_failed = 2131755268;

    public static int ledger_title_cashout_other = 2131755269;

    public static int ledger_title_cashout_settled = 2131755270;

    public static int ledger_title_claim_claimed = 2131755271;

    public static int ledger_title_claim_failed = 2131755272;

    public static int ledger_title_claim_pending = 2131755273;

    public static int ledger_title_claim_reclaimed = 2131755274;

    public static int ledger_title_payment_in = 2131755275;

    public static int ledger_title_payment_out = 2131755276;

    public static int list_action_search = 2131755277;

    public static int list_claim_recipient_email = 2131755278;

    public static int list_claim_recipient_phone = 2131755279;

    public static int list_claim_waiting = 2131755280;

    public static int list_empty_action = 2131755281;

    public static int list_empty_body = 2131755282;

    public static int list_empty_title = 2131755283;

    public static int list_fab_new = 2131755284;

    public static int list_preview_image = 2131755285;

    public static int list_preview_payment = 2131755286;

    public static int list_preview_voice = 2131755287;

    public static int list_row_no_messages = 2131755288;

    public static int list_time_now = 2131755289;

    public static int list_title = 2131755290;

    public static int money_balance_action_buy = 2131755348;

    public static int money_balance_action_cash_out = 2131755349;

    public static int money_balance_action_receive = 2131755350;

    public static int money_balance_action_send = 2131755351;

    public static int money_balance_awaiting_setup = 2131755352;

    public static int money_balance_empty_body = 2131755353;

    public static int money_balance_empty_title = 2131755354;

    public static int money_balance_ledger_before = 2131755355;

    public static int money_balance_ledger_incomplete = 2131755356;

    public static int money_balance_ledger_mismatch = 2131755357;

    public static int money_balance_ledger_sum = 2131755358;

    public static int money_balance_lock_action = 2131755359;

    public static int money_balance_lock_required = 2131755360;

    public static int money_balance_offline = 2131755361;

    public static int money_balance_read_failed = 2131755362;

    public static int money_balance_recent = 2131755363;

    public static int money_balance_title = 2131755364;

    public static int money_balance_unspendable = 2131755365;

    public static int money_balance_your_dollars = 2131755366;

    public static int money_cashout_amount_label = 2131755367;

    public static int money_cashout_commit = 2131755368;

    public static int money_cashout_foot_arrives = 2131755369;

    public static int money_cashout_foot_offline = 2131755370;

    public static int money_cashout_foot_on_confirm = 2131755371;

    public static int money_cashout_loading = 2131755372;

    public static int money_cashout_provider_fallback = 2131755373;

    public static int money_cashout_quote_fee_label = 2131755374;

    public static int money_cashout_quote_rate = 2131755375;

    public static int money_cashout_quote_you_get = 2131755376;

    public static int money_cashout_recheck = 2131755377;

    public static int money_cashout_submitting = 2131755378;

    public static int money_cashout_title = 2131755379;

    public static int money_cashout_too_much = 2131755380;

    public static int money_cashout_unavailable = 2131755381;

    public static int money_cashout_verify_body = 2131755382;

    public static int money_cashout_verify_button = 2131755383;

    public static int money_cashout_verify_destination_fallback = 2131755384;

    public static int money_cashout_verify_heading = 2131755385;

    public static int money_cashout_where_land = 2131755386;

    public static int money_cashout_where_land_country = 2131755387;

    public static int money_cashout_who_pays = 2131755388;

    public static int money_movement_counterparty_from = 2131755389;

    public static int money_movement_counterparty_to = 2131755390;

    public static int money_movement_fee_label = 2131755391;

    public static int money_movement_follow_payout = 2131755392;

    public static int money_movement_missing_body = 2131755393;

    public static int money_movement_missing_title = 2131755394;

    public static int money_movement_open_conversation = 2131755395;

    public static int money_movement_paid_out_by = 2131755396;

    public static int money_movement_reference = 2131755397;

    public static int money_movement_state_arrival = 2131755398;

    public static int money_movement_state_cashout_failed = 2131755399;

    public static int money_movement_state_cashout_other = 2131755400;

    public static int money_movement_state_cashout_partner_confirmed = 2131755401;

    public static int money_movement_state_cashout_settled = 2131755402;

    public static int money_movement_state_claim_claimed = 2131755403;

    public static int money_movement_state_claim_failed = 2131755404;

    public static int money_movement_state_claim_pending = 2131755405;

    public static int money_movement_state_claim_reclaimed = 2131755406;

    public static int money_movement_state_inbound = 2131755407;

    public static int money_movement_state_outbound = 2131755408;

    public static int money_movement_take_back = 2131755409;

    public static int money_movement_taking_back = 2131755410;

    public static int money_movement_title = 2131755411;

    public static int money_movement_what_for = 2131755412;

    public static int money_movement_when = 2131755413;

    public static int money_movement_you_get = 2131755414;

    public static int money_network_address_pending = 2131755415;

    public static int money_network_copied = 2131755416;

    public static int money_network_copy = 2131755417;

    public static int money_network_disclosure_toggle = 2131755418;

    public static int money_network_qr_description = 2131755419;

    public static int money_network_same_balance = 2131755420;

    public static int money_network_tell_them = 2131755421;

    public static int money_pay_amount_label = 2131755422;

    public static int money_pay_fee = 2131755423;

    public static int money_pay_note_label = 2131755424;

    public static int money_pay_note_placeholder = 2131755425;

    public static int money_pay_send = 2131755426;

    public static int money_pay_sending = 2131755427;

    public static int money_pay_title = 2131755428;

    public static int money_prompt_cancel = 2131755429;

    public static int money_receive_lead = 2131755430;

    public static int money_receive_number_note = 2131755431;

    public static int money_receive_title = 2131755432;

    public static int money_refusal_account_not_active = 2131755433;

    public static int money_refusal_claim_canceled = 2131755434;

    public static int money_refusal_claim_is_your_own = 2131755435;

    public static int money_refusal_claim_not_claimable = 2131755436;

    public static int money_refusal_claim_not_found = 2131755437;

    public static int money_refusal_device_key_in_use = 2131755438;

    public static int money_refusal_gate_unavailable = 2131755439;

    public static int money_refusal_handover_in_progress = 2131755440;

    public static int money_refusal_insufficient_balance = 2131755441;

    public static int money_refusal_invalid_handle = 2131755442;

    public static int money_refusal_invalid_link = 2131755443;

    public static int money_refusal_key_mismatch = 2131755444;

    public static int money_refusal_no_lock_screen = 2131755445;

    public static int money_refusal_not_authorised = 2131755446;

    public static int money_refusal_recipient_not_ready = 2131755447;

    public static int money_refusal_sponsorship = 2131755448;

    public static int money_refusal_unavailable = 2131755449;

    public static int money_refusal_unknown = 2131755450;

    public static int money_refusal_unknown_op = 2131755451;

    public static int money_row_fallback_arrival = 2131755452;

    public static int money_row_fallback_arrival_from = 2131755453;

    public static int money_row_fallback_cash_out = 2131755454;

    public static int money_row_fallback_claim_out = 2131755455;

    public static int money_row_fallback_payment_in = 2131755456;

    public static int money_row_fallback_payment_out = 2131755457;

    public static int money_row_state_almost_there = 2131755458;

    public static int money_row_state_failed = 2131755459;

    public static int money_row_state_on_its_way = 2131755460;

    public static int money_row_state_waiting = 2131755461;

    public static int money_settling_body_done_cash_out = 2131755462;

    public static int money_settling_body_done_send_out = 2131755463;

    public static int money_settling_body_failed_cash_out = 2131755464;

    public static int money_settling_body_failed_send_out = 2131755465;

    public static int money_settling_body_pending_cash_out = 2131755466;

    public static int money_settling_body_pending_send_out = 2131755467;

    public static int money_settling_carry_on = 2131755468;

    public static int money_settling_head_destination_fallback = 2131755469;

    public static int money_settling_head_done_cash_out = 2131755470;

    public static int money_settling_head_done_send_out = 2131755471;

    public static int money_settling_head_failed = 2131755472;

    public static int money_settling_head_pending_cash_out = 2131755473;

    public static int money_settling_head_pending_send_out = 2131755474;

    public static int money_settling_line_cashed_out = 2131755475;

    public static int money_settling_line_network_fee = 2131755476;

    public static int money_settling_line_reference = 2131755477;

    public static int money_settling_line_status = 2131755478;

    public static int money_settling_line_they_get = 2131755479;

    public static int money_settling_line_where = 2131755480;

    public static int money_settling_line_you_get = 2131755481;

    public static int money_settling_missing_action = 2131755482;

    public static int money_settling_missing_title = 2131755483;

    public static int money_settling_partner_fallback = 2131755484;

    public static int money_settling_retry = 2131755485;

    public static int money_settling_see_balance = 2131755486;

    public static int money_settling_status_arrived = 2131755487;

    public static int money_settling_status_failed = 2131755488;

    public static int money_settling_status_waiting = 2131755489;

    public static int money_settling_title_cash_out = 2131755490;

    public static int money_settling_title_send_out = 2131755491;

    public static int money_settling_who_network = 2131755492;

    public static int money_settling_who_them = 2131755493;

    public static int nav_tab_balance = 2131755494;

    public static int nav_tab_chats = 2131755495;

    public static int nav_tab_points = 2131755496;

    public static int nav_tab_you = 2131755497;

    public static int people_contacts_empty_no_contacts_body = 2131755500;

    public static int people_contacts_empty_no_contacts_title = 2131755501;

    public static int people_contacts_empty_none_title = 2131755502;

    public static int people_contacts_find = 2131755503;

    public static int people_contacts_find_disabled = 2131755504;

    public static int people_contacts_handle_label = 2131755505;

    public static int people_contacts_import_subtitle = 2131755506;

    public static int people_contacts_import_title = 2131755507;

    public static int people_contacts_new_group_subtitle = 2131755508;

    public static int people_contacts_new_group_title = 2131755509;

    public static int people_contacts_not_here = 2131755510;

    public static int people_contacts_on_app = 2131755511;

    public static int people_contacts_refusal_rate_limited = 2131755512;

    public static int people_contacts_refusal_unknown = 2131755513;

    public static int people_contacts_self = 2131755514;

    public static int people_contacts_sync_failed = 2131755515;

    public static int people_contacts_title = 2131755516;

    public static int people_contacts_title_send = 2131755517;

    public static int people_contacts_unreachable = 2131755518;

    public static int people_contacts_unreadable = 2131755519;

    public static int people_members_add_head = 2131755520;

    public static int people_members_count_just_you = 2131755521;

    public static int people_members_empty_body = 2131755522;

    public static int people_members_empty_title = 2131755523;

    public static int people_members_roster_head = 2131755524;

    public static int people_members_this_phone = 2131755525;

    public static int people_members_unreachable = 2131755526;

    public static int people_members_you = 2131755527;

    public static int people_new_group_add_cd = 2131755528;

    public static int people_new_group_added = 2131755529;

    public static int people_new_group_create = 2131755530;

    public static int people_new_group_create_with = 2131755531;

    public static int people_new_group_effective_name = 2131755532;

    public static int people_new_group_empty_body = 2131755533;

    public static int people_new_group_empty_title = 2131755534;

    public static int people_new_group_name_label = 2131755535;

    public static int people_new_group_not_here = 2131755536;

    public static int people_new_group_not_here_subtitle = 2131755537;

    public static int people_new_group_title = 2131755538;

    public static int people_person_block_subtitle = 2131755539;

    public static int people_person_block_title = 2131755540;

    public static int people_person_blocked = 2131755541;

    public static int people_person_empty_body = 2131755542;

    public static int people_person_empty_title = 2131755543;

    public static int people_person_empty_title_no_conversation = 2131755544;

    public static int people_person_message = 2131755545;

    public static int people_person_message_mine = 2131755546;

    public static int people_person_movements_head = 2131755547;

    public static int people_person_pay = 2131755548;

    public static int people_person_preview_image = 2131755549;

    public static int people_person_preview_other = 2131755550;

    public static int people_person_preview_voice = 2131755551;

    public static int people_person_report_subtitle = 2131755552;

    public static int people_person_report_title = 2131755553;

    public static int people_person_reported = 2131755554;

    public static int people_person_safety_head = 2131755555;

    public static int people_person_said_head = 2131755556;

    public static int people_person_sent_you = 2131755557;

    public static int people_person_unblock_subtitle = 2131755558;

    public static int people_person_unblock_title = 2131755559;

    public static int people_person_you_sent = 2131755560;

    public static int points_amount_minus = 2131755561;

    public static int points_amount_plus = 2131755562;

    public static int points_condition_counterparty = 2131755563;

    public static int points_condition_onramp = 2131755564;

    public static int points_condition_other = 2131755565;

    public static int points_condition_referral = 2131755566;

    public static int points_condition_streak = 2131755567;

    public static int points_disclaimer = 2131755568;

    public static int points_earn_held = 2131755569;

    public static int points_earn_held_on = 2131755570;

    public static int points_earn_removed = 2131755571;

    public static int points_earn_row_multiple = 2131755572;

    public static int points_earned_heading = 2131755573;

    public static int points_held_no_date = 2131755574;

    public static int points_held_none = 2131755575;

    public static int points_held_with_date = 2131755576;

    public static int points_hero_unit = 2131755577;

    public static int points_invite_cap = 2131755578;

    public static int points_invite_cap_none = 2131755579;

    public static int points_invite_cap_yes = 2131755580;

    public static int points_invite_cta_headline = 2131755581;

    public static int points_invite_held = 2131755582;

    public static int points_invite_hero_label = 2131755583;

    public static int points_invite_hero_sub = 2131755584;

    public static int points_invite_joined = 2131755585;

    public static int points_invite_points = 2131755586;

    public static int points_invite_qualified = 2131755587;

    public static int points_invite_send = 2131755588;

    public static int points_invite_share = 2131755589;

    public static int points_invite_share_text = 2131755590;

    public static int points_invite_title = 2131755591;

    public static int points_invite_unavailable = 2131755592;

    public static int points_order_again = 2131755593;

    public static int points_order_back = 2131755594;

    public static int points_order_delivered_body = 2131755595;

    public static int points_order_delivered_title = 2131755596;

    public static int points_order_failed_body = 2131755597;

    public static int points_order_failed_title = 2131755598;

    public static int points_order_left = 2131755599;

    public static int points_order_masked_line = 2131755600;

    public static int points_order_pending_body = 2131755601;

    public static int points_order_pending_title = 2131755602;

    public static int points_order_points_used = 2131755603;

    public static int points_order_status_delivered = 2131755604;

    public static int points_order_status_failed = 2131755605;

    public static int points_order_status_pending = 2131755606;

    public static int points_rate_card_change = 2131755607;

    public static int points_rate_card_heading = 2131755608;

    public static int points_rate_plus = 2131755609;

    public static int points_reconcile_back = 2131755610;

    public static int points_reconcile_credited = 2131755611;

    public static int points_reconcile_line = 2131755612;

    public static int points_reconcile_nothing = 2131755613;

    public static int points_reconcile_used = 2131755614;

    public static int points_redeem_available = 2131755615;

    public static int points_redeem_bundle_note = 2131755616;

    public static int points_redeem_bundle_on = 2131755617;

    public static int points_redeem_bundle_points = 2131755618;

    public static int points_redeem_catalogue_heading = 2131755619;

    public static int points_redeem_empty = 2131755620;

    public static int points_redeem_for_line = 2131755621;

    public static int points_redeem_held_note = 2131755622;

    public static int points_redeem_history_heading = 2131755623;

    public static int points_redeem_history_line = 2131755624;

    public static int points_redeem_insufficient = 2131755625;

    public static int points_redeem_insufficient_held = 2131755626;

    public static int points_redeem_network_heading = 2131755627;

    public static int points_redeem_no_points_title = 2131755628;

    public static int points_redeem_not_served = 2131755629;

    public static int points_redeem_not_yet = 2131755630;

    public static int points_redeem_offline = 2131755631;

    public static int points_redeem_title = 2131755632;

    public static int points_redeem_unavailable = 2131755633;

    public static int points_redeem_unit = 2131755634;

    public static int points_redemption_hint = 2131755635;

    public static int points_rule_counterparty = 2131755636;

    public static int points_rule_onramp = 2131755637;

    public static int points_rule_other = 2131755638;

    public static int points_rule_referral = 2131755639;

    public static int points_rule_streak = 2131755640;

    public static int points_spend_airtime = 2131755641;

    public static int points_spend_refund = 2131755642;

    public static int points_spent_heading = 2131755643;

    public static int points_title = 2131755644;

    public static int points_unavailable = 2131755645;

    public static int points_what_for_heading = 2131755646;

    public static int points_zero_state = 2131755647;

    public static int project_id = 2131755648;

    public static int push_channel_messages_description = 2131755649;

    public static int push_channel_messages_name = 2131755650;

    public static int push_notification_body_from_sender = 2131755651;

    public static int push_notification_body_unknown_sender = 2131755652;

    public static int push_notification_title_unknown_sender = 2131755653;

    public static int ramp_buy_continue_with = 2131755654;

    public static int ramp_buy_hint_next = 2131755655;

    public static int ramp_buy_hint_no_amount = 2131755656;

    public static int ramp_buy_hint_offline = 2131755657;

    public static int ramp_buy_hint_unverified = 2131755658;

    public static int ramp_buy_how_you_pay_in = 2131755659;

    public static int ramp_buy_loading = 2131755660;

    public static int ramp_buy_merchant_legal = 2131755661;

    public static int ramp_buy_merchant_legal_licensed = 2131755662;

    public static int ramp_buy_merchant_plain = 2131755663;

    public static int ramp_buy_most_used = 2131755664;

    public static int ramp_buy_brametia_fee = 2131755665;

    public static int ramp_buy_opening_with = 2131755666;

    public static int ramp_buy_rail_plain = 2131755667;

    public static int ramp_buy_their_rate = 2131755668;

    public static int ramp_buy_title = 2131755669;

    public static int ramp_buy_unavailable = 2131755670;

    public static int ramp_buy_ussd_rate = 2131755671;

    public static int ramp_buy_ussd_subtitle = 2131755672;

    public static int ramp_buy_who_from = 2131755673;

    public static int ramp_buy_you_get = 2131755674;

    public static int ramp_buy_you_pay = 2131755675;

    public static int ramp_gh_lead_why = 2131755676;

    public static int ramp_gh_lead_why_detail = 2131755677;

    public static int ramp_gh_verify_id_detail = 2131755678;

    public static int ramp_ke_lead_why = 2131755679;

    public static int ramp_ke_lead_why_detail = 2131755680;

    public static int ramp_ke_verify_id_detail = 2131755681;

    public static int ramp_lead_why_default = 2131755682;

    public static int ramp_ng_lead_why = 2131755683;

    public static int ramp_ng_lead_why_detail = 2131755684;

    public static int ramp_ng_verify_id_detail = 2131755685;

    public static int ramp_our_partner = 2131755686;

    public static int ramp_rail_copy = 2131755687;

    public static int ramp_rail_for_amount = 2131755688;

    public static int ramp_rail_hint_offline = 2131755689;

    public static int ramp_rail_hint_online = 2131755690;

    public static int ramp_rail_licence_legal = 2131755691;

    public static int ramp_rail_licence_plain = 2131755692;

    public static int ramp_rail_line_account_name = 2131755693;

    public static int ramp_rail_line_account_number = 2131755694;

    public static int ramp_rail_line_bank = 2131755695;

    public static int ramp_rail_line_dial = 2131755696;

    public static int ramp_rail_line_merchant_code = 2131755697;

    public static int ramp_rail_line_paybill = 2131755698;

    public static int ramp_rail_line_reference = 2131755699;

    public static int ramp_rail_missing_body = 2131755700;

    public static int ramp_rail_missing_title = 2131755701;

    public static int ramp_rail_paid = 2131755702;

    public static int ramp_rail_send_exactly = 2131755703;

    public static int ramp_rail_start_again = 2131755704;

    public static int ramp_rail_title_fallback = 2131755705;

    public static int ramp_refusal_country_not_served = 2131755706;

    public static int ramp_refusal_not_provisioned = 2131755707;

    public static int ramp_refusal_other = 2131755708;

    public static int ramp_refusal_provider_unavailable = 2131755709;

    public static int ramp_status_body_arrived = 2131755710;

    public static int ramp_status_body_confirmed = 2131755711;

    public static int ramp_status_body_failed = 2131755712;

    public static int ramp_status_body_waiting = 2131755713;

    public static int ramp_status_body_waiting_rail = 2131755714;

    public static int ramp_status_carry_on = 2131755715;

    public static int ramp_status_failed_legal = 2131755716;

    public static int ramp_status_failed_plain = 2131755717;

    public static int ramp_status_head_arrived = 2131755718;

    public static int ramp_status_head_confirmed = 2131755719;

    public static int ramp_status_head_failed = 2131755720;

    public static int ramp_status_head_waiting = 2131755721;

    public static int ramp_status_label = 2131755722;

    public static int ramp_status_missing_action = 2131755723;

    public static int ramp_status_missing_title = 2131755724;

    public static int ramp_status_reference = 2131755725;

    public static int ramp_status_see_balance = 2131755726;

    public static int ramp_status_title_arrived = 2131755727;

    public static int ramp_status_title_failed = 2131755728;

    public static int ramp_status_title_waiting = 2131755729;

    public static int ramp_status_try_again = 2131755730;

    public static int ramp_status_value_arrived = 2131755731;

    public static int ramp_status_value_confirmed = 2131755732;

    public static int ramp_status_value_failed = 2131755733;

    public static int ramp_status_value_waiting = 2131755734;

    public static int ramp_status_you_got = 2131755735;

    public static int ramp_status_you_sent = 2131755736;

    public static int ramp_status_you_will_get = 2131755737;

    public static int ramp_verify_asked_face = 2131755738;

    public static int ramp_verify_asked_face_detail = 2131755739;

    public static int ramp_verify_asked_id = 2131755740;

    public static int ramp_verify_asked_name = 2131755741;

    public static int ramp_verify_asked_name_detail = 2131755742;

    public static int ramp_verify_checking = 2131755743;

    public static int ramp_verify_continue = 2131755744;

    public static int ramp_verify_head = 2131755745;

    public static int ramp_verify_id_detail_default = 2131755746;

    public static int ramp_verify_licence_plain = 2131755747;

    public static int ramp_verify_once = 2131755748;

    public static int ramp_verify_pending_plain = 2131755749;

    public static int ramp_verify_recheck = 2131755750;

    public static int ramp_verify_sub = 2131755751;

    public static int ramp_verify_title = 2131755752;

    public static int ramp_widget_failed_body = 2131755753;

    public static int ramp_widget_failed_title = 2131755754;

    public static int ramp_widget_notice_plain = 2131755755;

    public static int search_conversation_fallback = 2131755758;

    public static int search_empty_body = 2131755759;

    public static int search_empty_title = 2131755760;

    public static int search_none_body = 2131755762;

    public static int search_none_title = 2131755763;

    public static int search_query_label = 2131755764;

    public static int search_title = 2131755765;

    public static int search_unreachable = 2131755766;

    public static int you_avatar_body = 2131755777;

    public static int you_avatar_change = 2131755778;

    public static int you_avatar_failed = 2131755779;

    public static int you_avatar_remove = 2131755780;

    public static int you_avatar_saving = 2131755781;

    public static int you_avatar_title = 2131755782;

    public static int you_blocked_empty_body = 2131755783;

    public static int you_blocked_empty_title = 2131755784;

    public static int you_blocked_loading = 2131755785;

    public static int you_blocked_row_subtitle = 2131755786;

    public static int you_blocked_row_subtitle_person = 2131755787;

    public static int you_blocked_title = 2131755788;

    public static int you_blocked_unavailable_body = 2131755789;

    public static int you_blocked_unavailable_title = 2131755790;

    public static int you_blocked_unblock = 2131755791;

    public static int you_country_filter_none = 2131755792;

    public static int you_country_filter_placeholder = 2131755793;

    public static int you_country_market_subtitle = 2131755794;

    public static int you_country_row_subtitle = 2131755795;

    public static int you_country_row_subtitle_selected = 2131755796;

    public static int you_country_section_other = 2131755797;

    public static int you_country_section_served = 2131755798;

    public static int you_country_title = 2131755799;

    public static int you_data_saver_subtitle = 2131755800;

    public static int you_data_saver_title = 2131755801;

    public static int you_discoverable_subtitle = 2131755802;

    public static int you_discoverable_title = 2131755803;

    public static int you_handover_banner = 2131755804;

    public static int you_handover_check_old_phone = 2131755805;

    public static int you_handover_checking = 2131755806;

    public static int you_handover_choosing_body = 2131755807;

    public static int you_handover_choosing_heading = 2131755808;

    public static int you_handover_code_label = 2131755809;

    public static int you_handover_code_sent = 2131755810;

    public static int you_handover_done_body = 2131755811;

    public static int you_handover_done_heading = 2131755812;

    public static int you_handover_error_blank_phone = 2131755813;

    public static int you_handover_error_check_failed = 2131755814;

    public static int you_handover_error_generic = 2131755815;

    public static int you_handover_error_invalid_code = 2131755816;

    public static int you_handover_error_invalid_phone = 2131755817;

    public static int you_handover_error_new_number_in_use = 2131755818;

    public static int you_handover_error_quorum = 2131755819;

    public static int you_handover_error_too_many = 2131755820;

    public static int you_handover_error_unavailable = 2131755821;

    public static int you_handover_error_unreachable = 2131755822;

    public static int you_handover_error_window_open = 2131755823;

    public static int you_handover_finish_button = 2131755824;

    public static int you_handover_messages_not_money = 2131755825;

    public static int you_handover_move_button = 2131755826;

    public static int you_handover_old_number_label = 2131755827;

    public static int you_handover_path_a_panel_legal = 2131755828;

    public static int you_handover_path_a_subtitle = 2131755829;

    public static int you_handover_path_a_title = 2131755830;

    public static int you_handover_path_b_off = 2131755831;

    public static int you_handover_path_b_off_heading = 2131755832;

    public static int you_handover_path_b_subtitle = 2131755833;

    public static int you_handover_path_b_title = 2131755834;

    public static int you_handover_question = 2131755835;

    public static int you_handover_seven_days = 2131755836;

    public static int you_handover_stop_button = 2131755837;

    public static int you_handover_stop_it_button = 2131755838;

    public static int you_handover_targeted_body = 2131755839;

    public static int you_handover_targeted_frozen = 2131755840;

    public static int you_handover_targeted_heading = 2131755841;

    public static int you_handover_title = 2131755842;

    public static int you_handover_window_confirmed_label = 2131755843;

    public static int you_handover_window_confirmed_value = 2131755844;

    public static int you_handover_window_elapsed_label = 2131755845;

    public static int you_handover_window_elapsed_no = 2131755846;

    public static int you_handover_window_elapsed_yes = 2131755847;

    public static int you_handover_window_messages_label = 2131755848;

    public static int you_handover_window_messages_value = 2131755849;

    public static int you_handover_window_panel_plain = 2131755850;

    public static int you_handover_window_required_label = 2131755851;

    public static int you_handover_window_required_value = 2131755852;

    public static int you_handover_window_sending_frozen = 2131755853;

    public static int you_handover_window_sending_label = 2131755854;

    public static int you_handover_window_sending_ok = 2131755855;

    public static int you_key_headline = 2131755856;

    public static int you_key_made_here = 2131755857;

    public static int you_language_not_yet_legal = 2131755858;

    public static int you_language_title = 2131755859;

    public static int you_loss_is_final = 2131755860;

    public static int you_name_cancel = 2131755861;

    public static int you_name_dialog_body = 2131755862;

    public static int you_name_row_subtitle = 2131755863;

    public static int you_name_row_subtitle_named = 2131755864;

    public static int you_name_save = 2131755865;

    public static int you_name_title = 2131755866;

    public static int you_not_signed_in = 2131755867;

    public static int you_nothing_to_keep = 2131755868;

    public static int you_recovery_gone_body = 2131755869;

    public static int you_recovery_gone_title = 2131755870;

    public static int you_recovery_money_body = 2131755871;

    public static int you_recovery_money_title = 2131755872;

    public static int you_recovery_move_button = 2131755873;

    public static int you_recovery_new_number_body = 2131755874;

    public static int you_recovery_new_number_title = 2131755875;

    public static int you_recovery_row_subtitle = 2131755876;

    public static int you_recovery_same_number_body = 2131755877;

    public static int you_recovery_same_number_title = 2131755878;

    public static int you_recovery_section_new_number = 2131755879;

    public static int you_recovery_section_same_number = 2131755880;

    public static int you_recovery_title = 2131755881;

    public static int you_recovery_your_number = 2131755882;

    public static int you_report_block_instead_subtitle = 2131755883;

    public static int you_report_block_instead_title = 2131755884;

    public static int you_report_no_people_body = 2131755885;

    public static int you_report_no_people_title = 2131755886;

    public static int you_report_person_subtitle = 2131755887;

    public static int you_report_reason_payment_detail = 2131755888;

    public static int you_report_reason_payment_label = 2131755889;

    public static int you_report_reason_scam_detail = 2131755890;

    public static int you_report_reason_scam_label = 2131755891;

    public static int you_report_row_subtitle = 2131755892;

    public static int you_report_section_what = 2131755893;

    public static int you_report_section_who = 2131755894;

    public static int you_report_send_button = 2131755895;

    public static int you_report_sent_back_to_chats = 2131755896;

    public static int you_report_sent_blocked_plain = 2131755897;

    public static int you_report_sent_heading = 2131755898;

    public static int you_report_sent_no_reply = 2131755899;

    public static int you_report_sent_see_blocked = 2131755900;

    public static int you_report_sent_title = 2131755901;

    public static int you_report_title = 2131755902;

    public static int you_section_privacy = 2131755903;

    public static int you_section_settings = 2131755904;

    public static int you_section_someone_needs_you = 2131755905;

    public static int you_section_this_phone = 2131755906;

    public static int you_section_using_less_data = 2131755907;

    public static int you_security_facts_account_label = 2131755908;

    public static int you_security_facts_account_value = 2131755909;

    public static int you_security_facts_copy_label = 2131755910;

    public static int you_security_facts_keep_safe_label = 2131755911;

    public static int you_security_facts_none = 2131755912;

    public static int you_security_facts_password_label = 2131755913;

    public static int you_security_facts_payment_label = 2131755914;

    public static int you_security_facts_payment_value = 2131755915;

    public static int you_security_recovery_button = 2131755916;

    public static int you_security_report_subtitle = 2131755917;

    public static int you_security_row_subtitle = 2131755918;

    public static int you_security_section_safety = 2131755919;

    public static int you_security_title = 2131755920;

    public static int you_sign_out_confirm = 2131755921;

    public static int you_sign_out_dialog_title = 2131755922;

    public static int you_sign_out_dismiss = 2131755923;

    public static int you_sign_out_legal = 2131755924;

    public static int you_sign_out_row_subtitle = 2131755925;

    public static int you_sign_out_row_title = 2131755926;

    public static int you_terms_account_legal = 2131755927;

    public static int you_terms_account_plain = 2131755928;

    public static int you_terms_diagnostics_legal = 2131755929;

    public static int you_terms_diagnostics_plain = 2131755930;

    public static int you_terms_entity = 2131755931;

    public static int you_terms_escrow_legal = 2131755932;

    public static int you_terms_escrow_plain = 2131755933;

    public static int you_terms_heading_account = 2131755934;

    public static int you_terms_heading_diagnostics = 2131755935;

    public static int you_terms_heading_escrow = 2131755936;

    public static int you_terms_heading_inbound = 2131755937;

    public static int you_terms_heading_messages = 2131755938;

    public static int you_terms_heading_money = 2131755939;

    public static int you_terms_heading_points = 2131755940;

    public static int you_terms_heading_ramp = 2131755941;

    public static int you_terms_inbound_legal = 2131755942;

    public static int you_terms_inbound_plain = 2131755943;

    public static int you_terms_messages_legal = 2131755944;

    public static int you_terms_messages_plain = 2131755945;

    public static int you_terms_money_legal = 2131755946;

    public static int you_terms_money_plain = 2131755947;

    public static int you_terms_points_legal = 2131755948;

    public static int you_terms_points_plain = 2131755949;

    public static int you_terms_ramp_legal = 2131755950;

    public static int you_terms_ramp_legal_in_country = 2131755951;

    public static int you_terms_ramp_plain = 2131755952;

    public static int you_terms_row_subtitle = 2131755953;

    public static int you_terms_title = 2131755954;

    public static int you_title = 2131755955;

    public static int you_version = 2131755956;

    public static int you_vouch_confirm = 2131755957;

    public static int you_vouch_confirmed = 2131755958;

    public static int you_vouch_empty_body = 2131755959;

    public static int you_vouch_empty_title = 2131755960;

    public static int you_vouch_item_subtitle = 2131755961;

    public static int you_vouch_item_title = 2131755962;

    public static int you_vouch_panel_plain = 2131755963;

    public static int you_vouch_row_title = 2131755964;

    public static int you_vouch_title = 2131755965;

    public static int you_your_number_label = 2131755966;

    public static int you_name_dialog_title = 2131755967;

    public static int you_country_coming_soon = 2131755968;
  }

  public static final class style {
    private style() {}

    public static int Theme_AfricaApp = 2131820793;
  }

  public static final class xml {
    private xml() {}

    public static int file_paths = 2131951616;

    public static int network_security_config = 2131951617;
  }
}
