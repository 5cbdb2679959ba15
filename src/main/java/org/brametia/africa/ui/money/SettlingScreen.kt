/*
 * Renders the result of one settling leg from a SettlingUiState. It shows either an empty state
 * when the record is missing, or a status avatar, a headline and body, a details card and action
 * buttons. SettlingScreen works out the leg flag and the counterparty label `who` once. It passes
 * both to the private headline and body helpers, which choose a string resource by status and then
 * by leg. Every user action goes to a caller-supplied lambda, and the screen keeps no state of its
 * own.
 */
package org.brametia.africa.ui.money

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import org.brametia.africa.R
import org.brametia.africa.ui.kit.Kit
import org.brametia.africa.ui.kit.KitAppBar
import org.brametia.africa.ui.kit.KitAvatarIcon
import org.brametia.africa.ui.kit.KitAvatarSize
import org.brametia.africa.ui.kit.KitButton
import org.brametia.africa.ui.kit.KitButtonKind
import org.brametia.africa.ui.kit.KitEmptyState
import org.brametia.africa.ui.kit.KitIcons
import org.brametia.africa.ui.kit.KitQLine
import org.brametia.africa.ui.kit.KitScreen
import org.brametia.africa.ui.kit.KitSpace
import org.brametia.africa.ui.kit.kitCard
import org.brametia.africa.ui.kit.tag

/**
 * Settling screen for one leg (cash out or send out). A failed settling offers
 * a retry, otherwise the user can carry on, and the balance is always one tap
 * away. The bound keys are `money_settling_*`.
 */
@Composable
internal fun SettlingScreen(
    state: SettlingUiState,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    onRetry: () -> Unit = {},
    onCarryOn: () -> Unit = {},
    onBalance: () -> Unit = {},
) {
    // The headline and body helpers are not @Composable, so they cannot call stringResource; they
    // take this plain Resources object and format strings with getString instead.
    val res = LocalContext.current.resources
    val cashOut = state.leg == SettlingLeg.CashOut
    // For cash out, the label is the counterparty name, or the money_settling_who_them string when
    // the name is empty. For send out, it is always the network string, whatever the name holds.
    // For example, CashOut with an empty name yields the who_them string.
    val who = if (cashOut) state.counterpartyName.ifEmpty { stringResource(R.string.money_settling_who_them) }
    else stringResource(R.string.money_settling_who_network)

    // The app bar title switches on the leg alone. Status plays no part in it, so the title stays
    // the same from pending through done or failed.
    KitScreen(
        modifier = modifier,
        topBar = {
            KitAppBar(
                title = stringResource(
                    if (cashOut) R.string.money_settling_title_cash_out
                    else R.string.money_settling_title_send_out,
                ),
                onBack = onBack,
            )
        },
        spacing = KitSpace.row,
        scrollable = false,
    ) {
        // A missing record replaces the whole body. Only the empty state and its balance action
        // are shown, and the return below ends the content lambda so the card and buttons are
        // never composed.
        if (state.missing) {
            KitEmptyState(
                title = stringResource(R.string.money_settling_missing_title),
                body = null,
                icon = KitIcons.clock,
                actionLabel = stringResource(R.string.money_settling_missing_action),
                onAction = onBalance,
                tag = "settling-missing",
            )
            return@KitScreen
        }

        Column(
            modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
            verticalArrangement = Arrangement.spacedBy(KitSpace.gap),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The icon follows the status, and only Done gets the accent styling. Failed and
            // Pending are told apart by icon alone.
            KitAvatarIcon(
                icon = when (state.status) {
                    SettlingStatus.Done -> KitIcons.check
                    SettlingStatus.Failed -> KitIcons.close
                    SettlingStatus.Pending -> KitIcons.clock
                },
                size = KitAvatarSize.Big,
                accent = state.status == SettlingStatus.Done,
            )
            // The headline and body are resolved by the helpers from the same status, leg and
            // label, so the two always describe the same case.
            Text(
                text = headline(res, state, cashOut, who),
                style = MaterialTheme.typography.titleLarge,
                textAlign = TextAlign.Center,
                modifier = Modifier.tag("settling-head"),
            )
            Text(
                text = body(res, state, cashOut, who),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
        }

        Card(
            modifier = Modifier.fillMaxWidth().kitCard(),
            colors = CardDefaults.cardColors(containerColor = Color.Transparent),
        ) {
            Column(Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
                KitQLine(
                    label = stringResource(if (cashOut) R.string.money_settling_line_cashed_out else R.string.money_settling_line_they_get),
                    value = state.amount,
                )
                // Cash out shows the local-currency line and send out shows the network fee line,
                // each only when its value is non-null. The fee is never shown for cash out, and
                // the local amount is never shown for send out.
                if (cashOut) state.localAmount?.let {
                    KitQLine(label = stringResource(R.string.money_settling_line_you_get), value = it)
                } else state.fee?.let {
                    KitQLine(label = stringResource(R.string.money_settling_line_network_fee), value = it)
                }
                // The destination line is leg-independent and is skipped entirely when null.
                state.destination?.let {
                    KitQLine(label = stringResource(R.string.money_settling_line_where), value = it)
                }
                // The Failed and Pending status texts take `who` as a format argument. Done passes
                // a null colour, while Failed and Pending use the kit's failed and warning
                // colours.
                KitQLine(
                    label = stringResource(R.string.money_settling_line_status),
                    value = when (state.status) {
                        SettlingStatus.Done -> stringResource(R.string.money_settling_status_arrived)
                        SettlingStatus.Failed -> stringResource(R.string.money_settling_status_failed, who)
                        SettlingStatus.Pending -> stringResource(R.string.money_settling_status_waiting, who)
                    },
                    valueColor = when (state.status) {
                        SettlingStatus.Done -> null
                        SettlingStatus.Failed -> Kit.colors.failed
                        SettlingStatus.Pending -> Kit.colors.warning
                    },
                    tag = "settling-status",
                )
                // When the reference is null, the line still renders, showing an em dash in its
                // place.
                KitQLine(
                    label = stringResource(R.string.money_settling_line_reference),
                    value = state.reference ?: "\u2014",
                    tag = "settling-reference",
                )
            }
        }

        // Exactly one primary button appears: retry on Failed, and carry on for both Done and
        // Pending.
        if (state.status == SettlingStatus.Failed) KitButton(
            text = stringResource(R.string.money_settling_retry),
            onClick = onRetry,
            tag = "settling-retry",
        ) else KitButton(
            text = stringResource(R.string.money_settling_carry_on),
            onClick = onCarryOn,
            tag = "settling-done",
        )

        // This secondary balance button is shown in every non-missing state, alongside whichever
        // primary button was chosen.
        KitButton(
            text = stringResource(R.string.money_settling_see_balance),
            onClick = onBalance,
            kind = KitButtonKind.Secondary,
            tag = "settling-balance",
        )
    }
}

@Composable
private fun partner(state: SettlingUiState): String =
    state.counterpartyName.ifEmpty { stringResource(R.string.money_settling_partner_fallback) }

/**
 * For Done cash out, the headline names the destination, or a fallback string when the destination
 * is null. Failed uses one string for both legs, and only Pending cash out inserts `who`.
 */
private fun headline(res: android.content.res.Resources, s: SettlingUiState, cashOut: Boolean, who: String): String = when (s.status) {
    SettlingStatus.Done -> if (cashOut) res.getString(R.string.money_settling_head_done_cash_out, s.destination ?: res.getString(R.string.money_settling_head_destination_fallback))
    else res.getString(R.string.money_settling_head_done_send_out)
    SettlingStatus.Failed -> res.getString(R.string.money_settling_head_failed)
    SettlingStatus.Pending -> if (cashOut) res.getString(R.string.money_settling_head_pending_cash_out, who)
    else res.getString(R.string.money_settling_head_pending_send_out)
}

/**
 * Every status splits by leg here. `who` is inserted only for Done and Failed cash out, so the
 * Pending texts and all send-out texts ignore it.
 */
private fun body(res: android.content.res.Resources, s: SettlingUiState, cashOut: Boolean, who: String): String = when (s.status) {
    SettlingStatus.Done -> if (cashOut) res.getString(R.string.money_settling_body_done_cash_out, who)
    else res.getString(R.string.money_settling_body_done_send_out)
    SettlingStatus.Failed -> if (cashOut) res.getString(R.string.money_settling_body_failed_cash_out, who)
    else res.getString(R.string.money_settling_body_failed_send_out)
    SettlingStatus.Pending -> if (cashOut) res.getString(R.string.money_settling_body_pending_cash_out)
    else res.getString(R.string.money_settling_body_pending_send_out)
}
