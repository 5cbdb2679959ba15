package org.brametia.africa.ui.ramp

/** What the status screen shows. */
data class BuyStatusUiState(
    val status: BuyStatus = BuyStatus.Waiting,
    val providerName: String? = null,
    /** What the shopper paid, in their money. */
    val localAmount: String? = null,
    /** The amount in USD. */
    val usdAmount: String? = null,
    /** The rail they paid on. */
    val railName: String? = null,
    /** The transfer reference. */
    val reference: String? = null,
    val loading: Boolean = false,
    val missing: Boolean = false,
)
