package org.brametia.africa.ui.money

/**
 * Everything the waiting surface needs to render for one leg.
 */
internal data class SettlingUiState(
    val leg: SettlingLeg = SettlingLeg.CashOut,
    val status: SettlingStatus = SettlingStatus.Pending,
    val counterpartyName: String = "",
    /** Preformatted amount text; a dash until known. */
    val amount: String = "—",
    /** The local equivalent of the amount, when one applies. */
    val localAmount: String? = null,
    val destination: String? = null,
    val reference: String? = null,
    /** Preformatted fee text, or null when unknown. */
    val fee: String? = null,
    val loading: Boolean = false,
    /** There is no record to show. */
    val missing: Boolean = false,
)
