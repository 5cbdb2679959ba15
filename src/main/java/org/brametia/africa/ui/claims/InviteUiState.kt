package org.brametia.africa.ui.claims

import androidx.compose.ui.text.input.TextFieldValue

/** State for the composer. */
data class InviteUiState(
    val kind: InviteKind = InviteKind.PHONE,
    val handle: TextFieldValue = TextFieldValue(""),
    val name: String? = null,
    val amount: String = "",
    val spendableBaseUnits: Long = 0L,
    val decimals: Int = 6,
    val online: Boolean = true,
    val sending: Boolean = false,
    val refusal: String? = null,
)
