package org.brametia.africa.ui.points

import android.content.res.Resources
import androidx.annotation.StringRes
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.brametia.africa.R
import org.brametia.africa.core.isoToEpochMillis
import org.brametia.africa.data.remote.EarnedRowResponse
import org.brametia.africa.data.remote.PointsResponse
import org.brametia.africa.data.remote.SpentRowResponse

/**
 * The Points screen's copy resolvers and reconciliation join. These only pick copy and join
 * the two ledger legs the server returned; pure functions (plus Resources/locale-bound
 * renderers).
 */

// Section headings.
val EARNED_HEADING = R.string.points_earned_heading
val SPENT_HEADING = R.string.points_spent_heading
val RATE_CARD_HEADING = R.string.points_rate_card_heading
val ZERO_STATE = R.string.points_zero_state
// What-for section and the redemption note.
val WHAT_FOR_HEADING = R.string.points_what_for_heading
val REDEMPTION_HINT = R.string.points_redemption_hint
val DISCLAIMER = R.string.points_disclaimer
val UNAVAILABLE = R.string.points_unavailable
// The Invite-a-friend surface.
val INVITE_TITLE = R.string.points_invite_title
val INVITE_HERO_LABEL = R.string.points_invite_hero_label
val INVITE_HERO_SUB = R.string.points_invite_hero_sub
val INVITE_JOINED = R.string.points_invite_joined
val INVITE_QUALIFIED = R.string.points_invite_qualified
val INVITE_POINTS = R.string.points_invite_points
val INVITE_HELD = R.string.points_invite_held
val INVITE_CAP = R.string.points_invite_cap
val INVITE_CAP_NONE = R.string.points_invite_cap_none
val INVITE_SEND = R.string.points_invite_send
val INVITE_SHARE = R.string.points_invite_share
val INVITE_SHARE_TEXT = R.string.points_invite_share_text
val INVITE_UNAVAILABLE = R.string.points_invite_unavailable
// Send points for airtime: the redemption screen — balance, entry, catalogue and history.
val REDEEM_TITLE = R.string.points_redeem_title
val REDEEM_AVAILABLE = R.string.points_redeem_available
val REDEEM_UNIT = R.string.points_redeem_unit
val REDEEM_NETWORK_HEADING = R.string.points_redeem_network_heading
val REDEEM_CATALOGUE_HEADING = R.string.points_redeem_catalogue_heading
val REDEEM_NOT_YET = R.string.points_redeem_not_yet
val REDEEM_BUNDLE_NOTE = R.string.points_redeem_bundle_note
val REDEEM_HISTORY_HEADING = R.string.points_redeem_history_heading
val REDEEM_EMPTY = R.string.points_redeem_empty
val REDEEM_UNAVAILABLE = R.string.points_redeem_unavailable
val REDEEM_NOT_SERVED = R.string.points_redeem_not_served
val REDEEM_INSUFFICIENT = R.string.points_redeem_insufficient
val REDEEM_INSUFFICIENT_HELD = R.string.points_redeem_insufficient_held
val REDEEM_FOR_LINE = R.string.points_redeem_for_line
// The three order outcome states: pending, delivered, failed.
val ORDER_PENDING_TITLE = R.string.points_order_pending_title
val ORDER_DELIVERED_TITLE = R.string.points_order_delivered_title
val ORDER_FAILED_TITLE = R.string.points_order_failed_title
val ORDER_PENDING_BODY = R.string.points_order_pending_body
val ORDER_DELIVERED_BODY = R.string.points_order_delivered_body
val ORDER_FAILED_BODY = R.string.points_order_failed_body
val ORDER_POINTS_USED = R.string.points_order_points_used
val ORDER_LEFT = R.string.points_order_left
val ORDER_BACK = R.string.points_order_back
val ORDER_AGAIN = R.string.points_order_again

/** Accrual-rule id → user-facing label; an unknown rule gets a generic fallback label. */
@StringRes
fun labelFor(rule: String): Int = when (rule) {
    "streak" -> R.string.points_rule_streak
    "onramp" -> R.string.points_rule_onramp
    "counterparty" -> R.string.points_rule_counterparty
    "referral" -> R.string.points_rule_referral
    else -> R.string.points_rule_other
}

/**
 * Rule id → the action that earns this kind of point, or null when there is none:
 * onramp → Buy, counterparty and streak → Send money, referral → Invite a friend.
 * An unknown rule gets no action.
 */
fun actionFor(
    rule: String,
    onInvite: () -> Unit,
    onBuy: () -> Unit,
    onSendMoney: () -> Unit,
): (() -> Unit)? = when (rule) {
    "onramp" -> onBuy
    "counterparty" -> onSendMoney
    "referral" -> onInvite
    "streak" -> onSendMoney
    else -> null
}

/**
 * Accrual-rule id → the plain language of what earns this kind of point. Same fallback as
 * [labelFor].
 */
@StringRes
fun conditionFor(rule: String): Int = when (rule) {
    "onramp" -> R.string.points_condition_onramp
    "referral" -> R.string.points_condition_referral
    "streak" -> R.string.points_condition_streak
    "counterparty" -> R.string.points_condition_counterparty
    else -> R.string.points_condition_other
}

/**
 * One accrual row as its headline: the rule's label, with "× N" when the row represents
 * several units. The quantity is derived from the server's own `amount/rate`.
 */
fun describe(res: Resources, row: EarnedRowResponse): String {
    // The rate > 0 guard avoids an Int division by zero. Integer division truncates: amount 150 at
    // rate 50 gives 3, and 170 at rate 50 also gives 3.
    val quantity = if (row.rate > 0) row.amount / row.rate else 0
    val label = res.getString(labelFor(row.rule))
    // A quantity of 0 or 1 shows the bare label, so a single unit never reads "× 1".
    return if (quantity > 1) {
        res.getString(R.string.points_earn_row_multiple, label, quantity)
    } else {
        label
    }
}

/** One spend row as its headline: a refund reads as a refund, anything else as airtime. */
@StringRes
fun describeSpend(row: SpentRowResponse): Int =
    if (row.kind == "refund") R.string.points_spend_refund else R.string.points_spend_airtime

/** An ISO instant → a short day label, or null when empty or unparseable. */
fun unlockDate(iso: String?): String? {
    val millis = isoToEpochMillis(iso)
    // Zero or negative millis counts as no date, so an instant at or before the epoch also yields
    // null.
    if (millis <= 0L) return null
    // The default locale and time zone decide the day shown. A new formatter per call avoids
    // sharing a SimpleDateFormat across threads.
    return SimpleDateFormat("d MMM", Locale.getDefault()).format(Date(millis))
}

/** The earliest unlock instant across the escrowed rows, formatted as a short day. Null when
 * no escrowed row has a usable maturity date. */
fun nextUnlock(points: PointsResponse): String? = points.earned
    .filter { it.status == "escrowed" }
    .mapNotNull { isoToEpochMillis(it.maturesAt).takeIf { ms -> ms > 0L } }
    .minOrNull()
    ?.let { SimpleDateFormat("d MMM", Locale.getDefault()).format(Date(it)) }

/** The held-points line: with an unlock date when one is known, without one otherwise, and a
 * separate line when nothing is held. */
fun heldLine(res: Resources, pending: Int, unlock: String?): String = when {
    // A negative pending count also takes the nothing-held line.
    pending <= 0 -> res.getString(R.string.points_held_none)
    unlock != null -> res.getString(R.string.points_held_with_date, fmtPoints(pending), unlock)
    else -> res.getString(R.string.points_held_no_date, fmtPoints(pending))
}

/** "1,250" — the whole-point integer, formatted with locale grouping. */
fun fmtPoints(value: Int): String = String.format(Locale.getDefault(), "%,d", value)

/**
 * The reconciliation line, joined client-side from the two ledger legs the server returned:
 * the credited total, the points used (or given back), and the balance.
 */
fun reconciliationLine(res: Resources, points: PointsResponse): String {
    val credited = creditedTotal(points)
    val used = usedTotal(points)
    // The nothing case is checked before the sign tests. With used at exactly 0 the line shows the
    // credited total only, with no balance.
    val sum = when {
        credited == 0 && used == 0 -> res.getString(R.string.points_reconcile_nothing)
        used > 0 -> res.getString(
            R.string.points_reconcile_used,
            fmtPoints(credited),
            fmtPoints(used),
            fmtPoints(points.balance),
        )
        // Negative used means refunds outweigh spends; for example spend rows summing +30 give
        // used -30, printed as 30 back.
        used < 0 -> res.getString(
            R.string.points_reconcile_back,
            fmtPoints(credited),
            fmtPoints(-used),
            fmtPoints(points.balance),
        )
        else -> res.getString(R.string.points_reconcile_credited, fmtPoints(credited))
    }
    // Each variant is wrapped in one outer template, so the shared framing lives in a single
    // string.
    return res.getString(R.string.points_reconcile_line, sum)
}

/**
 * Only credited rows count; escrowed rows are held and stay out of the balance equation.
 */
fun creditedTotal(points: PointsResponse): Int =
    points.earned.filter { it.status == "credited" }.sumOf { it.amount }

// The spend leg is signed, so the negated sum is the net amount used.
fun usedTotal(points: PointsResponse): Int = -points.spent.sumOf { it.amount }

/**
 * The ledger guard: every earned row uses the published rate for its rule, every row's
 * `amount` is a whole multiple of its rate, and credited minus used equals the balance.
 * A rule missing from the rate card fails the guard.
 */
fun reconciles(points: PointsResponse): Boolean {
    // With duplicate rules in the rate card, associate keeps the last rate.
    val rateCard = points.rateCard.associate { it.rule to it.rate }
    val earnedExact = points.earned.all { row ->
        val published = rateCard[row.rule] ?: return@all false
        // The published > 0 check must run before the modulo, or a zero rate would throw. A row
        // whose rate differs from the card fails even if its amount divides.
        row.rate == published && published > 0 && row.amount % published == 0
    }
    // Spend rows are checked against their own rate, not the rate card. Kotlin % keeps the
    // dividend's sign, so -100 % 50 is still 0 for a negative leg.
    val spentExact = points.spent.all { row -> row.rate > 0 && row.amount % row.rate == 0 }
    // For example, credited 500 and spent rows summing -200 give used 200, so the balance must be
    // 300. With both lists empty, both all() checks pass, so the guard passes only for a zero
    // balance.
    return earnedExact && spentExact &&
        creditedTotal(points) - usedTotal(points) == points.balance
}

/** Redemption status → its label: delivered, failed, or pending by default. */
@StringRes
fun orderStatus(status: String): Int = when (status) {
    "delivered" -> R.string.points_order_status_delivered
    "failed" -> R.string.points_order_status_failed
    else -> R.string.points_order_status_pending
}

/** The masked-number line for an order, showing only the given suffix. */
fun maskedLine(res: Resources, suffix: String): String =
    res.getString(R.string.points_order_masked_line, suffix)
