package org.brametia.africa.ui.money

import android.content.res.Resources
import android.text.format.DateUtils
import androidx.compose.ui.graphics.vector.ImageVector
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.brametia.africa.R
import org.brametia.africa.data.repo.LedgerEntry
import org.brametia.africa.data.repo.LedgerKind
import org.brametia.africa.ui.chat.settlementLabel
import org.brametia.africa.ui.kit.KitIcons

/**
 * The one place that decides what to SAY about a movement.
 *
 * The rule it enforces: a row that no longer needs the user says nothing about money states. It
 * shows what it was, maybe the memo, and when it happened.
 */

/** What the movement's state says — null when the row shouldn't carry money-state language (settled
 * claims, cash-outs that settled or failed, confirmed transfers/arrivals). */
fun stateWord(res: Resources, entry: LedgerEntry): String? = when (entry.kind) {
    // Only pending and failed claims speak; every other settlement is silent.
    LedgerKind.CLAIM_OUT -> when (entry.settlement) {
        "pending" -> res.getString(R.string.money_row_state_waiting)
        "failed" -> res.getString(R.string.money_row_state_failed)
        else -> null
    }
    // Any settlement not named here, including unrecognised values, reads as still on its way;
    // settled and failed say nothing.
    LedgerKind.CASH_OUT -> when (entry.settlement) {
        "partner_confirmed" -> res.getString(R.string.money_row_state_almost_there)
        "settled" -> null
        "failed" -> null
        else -> res.getString(R.string.money_row_state_on_its_way)
    }
    // other kinds: nothing once confirmed, otherwise the shared settlement label
    else -> if (entry.settlement == "confirmed") null else res.getString(settlementLabel(entry.settlement))
}

/** What the row must say when there's no memo and no money-state words (e.g. a settled arrival):
 * the counterparty or provider where known, otherwise a per-kind label. */
private fun fallbackSubtitle(res: Resources, entry: LedgerEntry): String = when (entry.kind) {
    // Without a counterparty, the arrival falls back to the label that names no sender.
    LedgerKind.ARRIVAL -> entry.counterparty?.let { res.getString(R.string.money_row_fallback_arrival_from, it) }
        ?: res.getString(R.string.money_row_fallback_arrival)
    LedgerKind.PAYMENT_IN -> res.getString(R.string.money_row_fallback_payment_in)
    LedgerKind.PAYMENT_OUT -> res.getString(R.string.money_row_fallback_payment_out)
    LedgerKind.CLAIM_OUT -> res.getString(R.string.money_row_fallback_claim_out)
    // Counterparty wins over provider name; the generic label is used only when both are null.
    LedgerKind.CASH_OUT -> entry.counterparty ?: entry.providerName ?: res.getString(R.string.money_row_fallback_cash_out)
}

/** The relative time of the movement ("3 minutes ago") — null when it has no timestamp. Minute
 * granularity. */
fun timeWord(entry: LedgerEntry, now: Long = System.currentTimeMillis()): String? = if (entry.at <= 0) null
else DateUtils.getRelativeTimeSpanString(
    entry.at, now, DateUtils.MINUTE_IN_MILLIS,
).toString()

/** The exact minute, localized ("17 Aug 2026, 14:03") — null when it has no timestamp. */
fun exactWhen(entry: LedgerEntry): String? = if (entry.at <= 0) null
else SimpleDateFormat("d MMM yyyy, HH:mm", Locale.getDefault()).format(Date(entry.at))

/**
 * The row's subtitle: optional state words, the memo — or the fallback (source/counterparty) when
 * neither of those is there — then the time.
 */
fun rowSubtitle(res: Resources, entry: LedgerEntry, now: Long = System.currentTimeMillis()): String =
    buildList {
        stateWord(res, entry)?.let { add(it) }
        // A blank or whitespace-only memo counts as absent and leaves room for the fallback.
        entry.note?.takeIf { it.isNotBlank() }?.let { add(it) }
        // This check runs before the time is added. The fallback appears only when neither state
        // words nor a memo were added, so a settled arrival with no memo reads as fallback, then
        // time.
        if (isEmpty()) add(fallbackSubtitle(res, entry))
        timeWord(entry, now)?.let { add(it) }
    }.joinToString(" · ")

/** The leading glyph. */
fun glyphFor(entry: LedgerEntry): ImageVector = when (entry.kind) {
    // Only a pending claim shows the clock; failed and settled claims share the outgoing arrow.
    LedgerKind.CLAIM_OUT -> if (entry.settlement == "pending") KitIcons.clock else KitIcons.arrowUp
    LedgerKind.CASH_OUT -> KitIcons.trayUp
    LedgerKind.PAYMENT_IN -> KitIcons.arrowDown
    LedgerKind.PAYMENT_OUT -> KitIcons.arrowUp
    LedgerKind.ARRIVAL -> KitIcons.trayDown
}

/** The label preceding the counterparty line, honouring the direction: inbound ⇒ "From",
 * outbound ⇒ "To". */
fun counterpartyLabel(entry: LedgerEntry): Int = if (entry.inbound) R.string.money_movement_counterparty_from
else R.string.money_movement_counterparty_to
