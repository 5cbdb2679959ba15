/*
 * Turns refusal codes into sentences in two steps: refusalText maps a code to a string resource id
 * without needing composition, and refusalCopy resolves that id inside composition. Codes are
 * matched as literals or as named constants, and three sponsorship codes share one sentence.
 */
package org.brametia.africa.ui.money

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import org.brametia.africa.R
import org.brametia.africa.data.repo.REFUSAL_KEY_MISMATCH

/** A refusal code as the sentence a person reads; null when there is no refusal. */
@Composable
fun refusalCopy(code: String?): String? = refusalText(code)?.let { stringResource(it) }

/** The string resource for a refusal code; any code not named here reads as unknown. */
internal fun refusalText(code: String?): Int? = when (code) {
    // Null and unknown differ: null means there is no refusal and gives no text, while any other
    // unmatched code falls through to the unknown sentence.
    null -> null
    "account_not_active" -> R.string.money_refusal_account_not_active
    "claim_canceled" -> R.string.money_refusal_claim_canceled
    "claim_is_your_own" -> R.string.money_refusal_claim_is_your_own
    "claim_not_claimable" -> R.string.money_refusal_claim_not_claimable
    "claim_not_found" -> R.string.money_refusal_claim_not_found
    "device_key_in_use" -> R.string.money_refusal_device_key_in_use
    // Branches are tested in order by equality, so if a constant's value matched an earlier
    // literal, the earlier branch would win.
    REFUSAL_GATE_UNAVAILABLE -> R.string.money_refusal_gate_unavailable
    "handover_in_progress" -> R.string.money_refusal_handover_in_progress
    "insufficient_balance" -> R.string.money_refusal_insufficient_balance
    "invalid_handle" -> R.string.money_refusal_invalid_handle
    "invalid_link" -> R.string.money_refusal_invalid_link
    // This constant is the only one imported, from the data repository package.
    REFUSAL_KEY_MISMATCH -> R.string.money_refusal_key_mismatch
    REFUSAL_NO_LOCK_SCREEN -> R.string.money_refusal_no_lock_screen
    REFUSAL_NOT_AUTHORISED -> R.string.money_refusal_not_authorised
    "recipient_not_ready" -> R.string.money_refusal_recipient_not_ready
    "sponsorship_global", "sponsorship_daily", "sponsorship_per_tx" -> R.string.money_refusal_sponsorship
    "unavailable" -> R.string.money_refusal_unavailable
    "unknown_op" -> R.string.money_refusal_unknown_op
    else -> R.string.money_refusal_unknown
}
