/*
 * Immutable snapshot of the pay form, where amount and note keep cursor and selection, and the
 * spendable balance is a Long alongside a decimals count.
 */
package org.brametia.africa.ui.money

import androidx.compose.ui.text.input.TextFieldValue

data class PayUiState(
    val recipientName: String = "",
    val amount: TextFieldValue = TextFieldValue(""),
    val note: TextFieldValue = TextFieldValue(""),
    val spendableBaseUnits: Long = 0L,
    val decimals: Int = 6,
    val online: Boolean = true,
    val sending: Boolean = false,
    val keyMatches: Boolean = false,
    val refusal: String? = null,
)
