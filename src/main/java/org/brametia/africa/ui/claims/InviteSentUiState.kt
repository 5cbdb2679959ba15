package org.brametia.africa.ui.claims

import org.brametia.africa.claims.ClaimRecipient

/** State for the sent-invite screen; [loading] until the first read of the claim returns. */
data class InviteSentUiState(
    val recipient: ClaimRecipient? = null,
    val status: String = "",
    val amount: String = "",
    val funded: Boolean = false,
    val byEmail: Boolean = false,
    val shareLink: String? = null,
    val reminderDays: Int? = null,
    val unreachable: Boolean = false,
    val loading: Boolean = true,
    val takingBack: Boolean = false,
    val refusal: String? = null,
) {
    /** The claim is still open: neither collected, taken back nor failed. */
    val inFlight: Boolean get() = status == STATUS_PREPARING || status == STATUS_PENDING
}
