/*
 * Shows the payment composer without holding state: every value comes from PayUiState, and each
 * edit or tap is passed back through a callback. The typed amount is parsed again on each
 * recomposition and only decides whether Send is enabled. While a send is in flight the button
 * shows its sending label and busy state, and a refusal code from the state is shown as text below
 * the fee.
 */
package org.brametia.africa.ui.money

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import org.brametia.africa.R
import org.brametia.africa.ui.kit.Kit
import org.brametia.africa.ui.kit.KitAppBar
import org.brametia.africa.ui.kit.KitButton
import org.brametia.africa.ui.kit.KitScreen
import org.brametia.africa.ui.kit.KitSpace
import org.brametia.africa.ui.kit.KitTextField
import org.brametia.africa.ui.kit.tag

/**
 * The payment composer: who is paid, the amount and an optional note, the fee, and Send. Send
 * needs an amount within what can be spent, a connection, the key on this phone and no send in
 * flight.
 */
@Composable
fun PayScreen(
    pay: PayUiState,
    onAmountChange: (TextFieldValue) -> Unit,
    onMessageChange: (TextFieldValue) -> Unit,
    onSend: () -> Unit,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Null when the text is blank, not a plain number, has more fraction digits than pay.decimals
    // or is not above zero; e.g. "12.5" at 2 decimals gives 1250.
    val amount = parseAmount(pay.amount.text, pay.decimals)
    // All five conditions must hold. An amount equal to the spendable balance is allowed, and a
    // null amount disables Send before any other check.
    val canSend = amount != null && amount <= pay.spendableBaseUnits && pay.online && !pay.sending && pay.keyMatches
    KitScreen(
        modifier = modifier,
        topBar = { KitAppBar(title = stringResource(R.string.money_pay_title), onBack = onCancel) },
        footer = {
            KitButton(
                text = stringResource(if (pay.sending) R.string.money_pay_sending else R.string.money_pay_send),
                onClick = onSend,
                modifier = Modifier.padding(KitSpace.gutter),
                enabled = canSend,
                busy = pay.sending,
                tag = "pay-send",
            )
        },
    ) {
        Text(pay.recipientName, style = MaterialTheme.typography.headlineSmall, modifier = Modifier.tag("pay-recipient"))
        // The field shows a "$" prefix; if the user also types a "$", parseAmount removes it.
        KitTextField(
            pay.amount, onAmountChange, Modifier.fillMaxWidth(),
            label = stringResource(R.string.money_pay_amount_label),
            keyboardType = KeyboardType.Decimal, prefix = "$", tag = "pay-amount",
        )
        KitTextField(
            pay.note, onMessageChange, Modifier.fillMaxWidth(),
            label = stringResource(R.string.money_pay_note_label),
            placeholder = stringResource(R.string.money_pay_note_placeholder), tag = "pay-note",
        )
        // The fee line is a fixed string, not worked out from the amount.
        Text(stringResource(R.string.money_pay_fee), color = Kit.colors.inkFaint, style = MaterialTheme.typography.bodySmall)
        // No refusal shows nothing; a code not listed in refusalText still shows the generic
        // unknown sentence.
        refusalCopy(pay.refusal)?.let {
            Text(it, color = Kit.colors.warning, style = MaterialTheme.typography.bodySmall, modifier = Modifier.tag("pay-refusal"))
        }
    }
}
