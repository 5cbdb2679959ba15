package org.brametia.africa.ui.money

/**
 * The Money surface's view of one account. Absence is rendered honestly, not papered over.
 *
 * @property tronAddress the account's public Tron address. Empty when not yet known.
 * @property canSend whether a signed transfer can be authorized; the send control is enabled only against this.
 * @property known `true` once the surface has loaded a reading; `false` means "not checked yet", distinct from
 *   a genuine zero balance.
 */
data class AccountUiState(
    val tronAddress: String = "",
    val canSend: Boolean = false,
    val known: Boolean = false,
)
