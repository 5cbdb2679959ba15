/*
 * Renders an invite for someone to claim money from an InviteUiState and reports each user action
 * through its callbacks, without holding any state of its own. The amount string is parsed into
 * base units once per composition, and that one value drives the display text, the send button
 * label, the button's enabled state and the footer note. A known recipient name replaces the
 * phone/email chips and the handle field. Keypad presses, chip taps and handle edits go to the
 * caller, so what is shown changes only when the caller passes back a new state.
 */
package org.brametia.africa.ui.claims

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import org.brametia.africa.R
import org.brametia.africa.ui.kit.Kit
import org.brametia.africa.ui.kit.KitAppBar
import org.brametia.africa.ui.kit.KitButton
import org.brametia.africa.ui.kit.KitHeadline
import org.brametia.africa.ui.kit.KitKeypad
import org.brametia.africa.ui.kit.KitPanel
import org.brametia.africa.ui.kit.KitScreen
import org.brametia.africa.ui.kit.KitSpace
import org.brametia.africa.ui.kit.KitTextField
import org.brametia.africa.ui.kit.tag
import org.brametia.africa.ui.money.formatBaseUnits
import org.brametia.africa.ui.money.parseAmount
import org.brametia.africa.ui.money.refusalCopy

/**
 * Invite someone to claim money: who to reach (phone or email), the amount entered on the keypad, and send.
 */
@Composable
fun InviteScreen(
    state: InviteUiState,
    onKind: (InviteKind) -> Unit,
    onHandle: (TextFieldValue) -> Unit,
    onKey: (String) -> Unit,
    onSend: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // base is null whenever parseAmount yields no value for the typed amount, and every check
    // below treats that as nothing to send.
    val base = parseAmount(state.amount, state.decimals)
    val affordable = base != null && base <= state.spendableBaseUnits
    // Sending needs all four conditions at once; for example, an affordable amount with a handle
    // still leaves the button disabled while offline or while a send is in flight.
    val canSend = affordable && state.handle.text.isNotBlank() && state.online && !state.sending
    // The parsed base units are formatted back with the same decimals, so the shown text comes
    // from the parsed value rather than the raw keypad string; with no value, the zero-amount
    // string is shown instead.
    val amountText = base?.let { formatBaseUnits(it.toString(), state.decimals) } ?: stringResource(R.string.claim_amount_zero)

    KitScreen(
        modifier = modifier,
        topBar = { KitAppBar(title = stringResource(R.string.claim_invite_title), onBack = onBack) },
        footer = {
            Column(
                Modifier.fillMaxWidth().padding(horizontal = KitSpace.gutter, vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // While sending, the label drops the amount and canSend is false, which blocks a
                // second tap.
                KitButton(
                    text = if (state.sending) stringResource(R.string.claim_invite_sending)
                    else stringResource(R.string.claim_invite_send_button, amountText),
                    onClick = onSend,
                    enabled = canSend,
                    tag = "invite-send",
                )
                // Offline is checked first, so it hides the unaffordable note; the unaffordable
                // note appears only for a parsed amount above spendableBaseUnits, and an empty or
                // unparsable amount falls through to the free note.
                val note = when {
                    !state.online -> R.string.money_cashout_foot_offline
                    base != null && !affordable -> R.string.claim_invite_unaffordable
                    else -> R.string.claim_invite_free_note
                }
                Text(stringResource(note), color = Kit.colors.inkFaint, fontSize = 12.sp, lineHeight = 17.sp)
            }
        },
        spacing = KitSpace.tight,
    ) {
        // Read once into a local so the null check and the uses below see the same value.
        val knownName = state.name
        if (knownName != null) {
            // A known recipient: the name, with the handle under it.
            Column(Modifier.fillMaxWidth().tag("invite-name"), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                KitHeadline(knownName)
                // With a known name, the handle is shown as text only and cannot be edited here.
                Text(state.handle.text, color = Kit.colors.inkFaint, fontSize = 14.sp)
            }
        } else {
            // No known recipient: choose phone or email, then enter the handle.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each chip is selected only when state.kind matches it; a tap just reports the
                // kind to onKind.
                FilterChip(
                    selected = state.kind == InviteKind.PHONE,
                    onClick = { onKind(InviteKind.PHONE) },
                    label = { Text(stringResource(R.string.claim_invite_kind_phone)) },
                    modifier = Modifier.tag("invite-kind-phone"),
                )
                FilterChip(
                    selected = state.kind == InviteKind.EMAIL,
                    onClick = { onKind(InviteKind.EMAIL) },
                    label = { Text(stringResource(R.string.claim_invite_kind_email)) },
                    modifier = Modifier.tag("invite-kind-email"),
                )
            }
            // Only PHONE gets the phone label and phone keyboard; every other kind gets the email
            // label and email keyboard.
            KitTextField(
                value = state.handle,
                onValueChange = onHandle,
                label = stringResource(
                    if (state.kind == InviteKind.PHONE) R.string.claim_invite_handle_phone
                    else R.string.claim_invite_handle_email,
                ),
                keyboardType = if (state.kind == InviteKind.PHONE) KeyboardType.Phone else KeyboardType.Email,
                tag = "invite-handle",
            )
        }

        // The amount, entered on the keypad, with the zero-fee note under it.
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.CenterHorizontally) {
            // This is the same amountText used in the send button label, so the two always agree.
            Text(
                amountText,
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.displayLarge,
                modifier = Modifier.tag("invite-amount"),
            )
            Text(stringResource(R.string.claim_invite_fee_zero), color = Kit.colors.inkFaint, fontSize = 12.sp)
        }
        // Keys go straight to onKey; amountText changes only after the caller updates
        // state.amount.
        KitKeypad(onKey = onKey)

        // Tells the sender the invite has no timer.
        KitPanel(
            plain = stringResource(
                if (state.kind == InviteKind.EMAIL) R.string.claim_invite_panel_plain_email
                else R.string.claim_invite_panel_plain_phone,
            ),
            legal = stringResource(ESCROW_NO_TIMER),
            tag = "invite-no-timer",
        )

        // The error line is added only when refusalCopy returns text for the current refusal.
        refusalCopy(state.refusal)?.let {
            Text(it, color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium, modifier = Modifier.tag("invite-refusal"))
        }
    }
}
