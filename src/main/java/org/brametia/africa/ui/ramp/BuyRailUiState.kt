package org.brametia.africa.ui.ramp

/** Everything the instruction screen needs. */
data class BuyRailUiState(
    val providerName: String? = null,
    /** The amount in the shopper's currency. */
    val localAmount: String? = null,
    /** The amount in USD. */
    val usdAmount: String? = null,
    val railName: String? = null,
    /** The priced lines the rail disclosed, each on its own line. */
    val lines: List<RailLine> = emptyList(),
    /** What the shopper must do, one instruction each. */
    val steps: List<String> = emptyList(),
    val note: String? = null,
    val licenceNote: String? = null,
    val online: Boolean = true,
    val missing: Boolean = false,
)
