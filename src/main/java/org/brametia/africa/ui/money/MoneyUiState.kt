package org.brametia.africa.ui.money

/**
 * Both figures start as "—", so a placeholder shows before any value arrives.
 */
data class MoneyUiState(
    val total: String = "—",
    val spendable: String = "—",
    val hasUnspendable: Boolean = false,
    val loading: Boolean = false,
    val failed: Boolean = false,
    /** Lock-screen security is not set up on the device. */
    val lockScreenRequired: Boolean = false,
    /** True while setup is still pending. */
    val awaitingSetup: Boolean = false,
    val setupRefusal: String? = null,
)
