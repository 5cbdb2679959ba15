package org.brametia.africa.ui.you

import org.brametia.africa.R

/**
 * String resources for the YOU screen's copy, kept in one place for copy review.
 */
object YouCopy {
    /**
     * Each value is a resource id, not text; resolve it through the string resources so the
     * current locale's copy is shown.
     */
    val KEY_HEADLINE = R.string.you_key_headline

    val KEY_MADE_HERE = R.string.you_key_made_here

    val NOTHING_TO_KEEP = R.string.you_nothing_to_keep

    val LOSS_IS_FINAL = R.string.you_loss_is_final

    val HANDOVER_MESSAGES_NOT_MONEY = R.string.you_handover_messages_not_money

    // TERMS disclosure rows: each row has an everyday line and a legal line.

    val TERMS_MONEY_PLAIN = R.string.you_terms_money_plain
    /**
     * Paired with TERMS_MONEY_PLAIN above; a row shows both lines, so add, rename or drop the two
     * together.
     */
    val TERMS_MONEY_LEGAL = R.string.you_terms_money_legal

    val TERMS_RAMP_PLAIN = R.string.you_terms_ramp_plain
    val TERMS_RAMP_LEGAL = R.string.you_terms_ramp_legal

    val TERMS_ESCROW_PLAIN = R.string.you_terms_escrow_plain
    val TERMS_ESCROW_LEGAL = R.string.you_terms_escrow_legal

    val TERMS_POINTS_PLAIN = R.string.you_terms_points_plain
    val TERMS_POINTS_LEGAL = R.string.you_terms_points_legal

    val TERMS_INBOUND_PLAIN = R.string.you_terms_inbound_plain
    val TERMS_INBOUND_LEGAL = R.string.you_terms_inbound_legal

    val TERMS_MESSAGES_PLAIN = R.string.you_terms_messages_plain
    val TERMS_MESSAGES_LEGAL = R.string.you_terms_messages_legal

    val TERMS_DIAGNOSTICS_PLAIN = R.string.you_terms_diagnostics_plain
    val TERMS_DIAGNOSTICS_LEGAL = R.string.you_terms_diagnostics_legal

    val TERMS_ACCOUNT_PLAIN = R.string.you_terms_account_plain
    /**
     * Every row has this PLAIN/LEGAL pair shape; a new row needs both ids.
     */
    val TERMS_ACCOUNT_LEGAL = R.string.you_terms_account_legal

    /** The legal entity line shared by the TERMS rows. */
    val TERMS_ENTITY = R.string.you_terms_entity

    /** The sign-out confirm's legal gloss. */
    val SIGN_OUT_LEGAL = R.string.you_sign_out_legal
}
