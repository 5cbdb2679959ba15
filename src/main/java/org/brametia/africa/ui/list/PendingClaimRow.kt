package org.brametia.africa.ui.list

import androidx.annotation.StringRes

/**
 * UI model for one pending claim-gift, rendered in the list's "Planned sends" section:
 * the formatted amount, the recipient name when known, and the instants [timeAgo] renders.
 */
public data class PendingClaimRow(
    val claimId: String,
    val name: String?,
    /**
     * `@StringRes` label rendered when [name] is null. `R.string.list_claim_recipient_email`
     * or `_phone` depending on the claim's `identifierKind`.
     */
    @StringRes val nameFallback: Int,
    val amount: String, // already formatted minor→major
    val sentAtMillis: Long,
    /**
     * Reference instant the [timeAgo] token renders against, supplied by the caller.
     */
    val asOfMillis: Long,
)
