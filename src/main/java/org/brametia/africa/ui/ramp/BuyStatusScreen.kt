/*
 * Draws one buy's progress from a BuyStatusUiState, picking icon, colours, wording and actions
 * from its status. The provider name is resolved once into `who` and passed into most strings.
 * Three private helpers map the status to the top-bar title resource, the headline and the body
 * text; the composable turns the title id into a string itself. The caller's callbacks are wired
 * by status: retry appears only after a failure, carry on appears otherwise, and balance is
 * offered on every path.
 */
package org.brametia.africa.ui.ramp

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
import org.brametia.africa.ui.kit.KitPanel
import org.brametia.africa.ui.kit.KitQLine
import org.brametia.africa.ui.kit.KitScreen
import org.brametia.africa.ui.kit.KitSpace
import org.brametia.africa.ui.kit.kitCard
import org.brametia.africa.ui.kit.tag

// Buy status — one screen for all four states, status in the title;
// a missing record lands on the empty state.
@Composable
fun BuyStatusScreen(
    state: BuyStatusUiState,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    onRetry: () -> Unit = {},
    onCarryOn: () -> Unit = {},
    onBalance: () -> Unit = {},
) {
    // A null providerName falls back to a generic partner string, so every string that takes a
    // name still gets a value.
    val who = state.providerName ?: stringResource(R.string.ramp_our_partner)
    KitScreen(
        modifier = modifier,
        topBar = { KitAppBar(title = stringResource(title(state.status)), onBack = onBack) },
        spacing = KitSpace.row,
    ) {
        // The missing flag wins over the status. The top bar is still built from state.status, so
        // the title reflects the status even on the empty state.
        if (state.missing) {
            KitEmptyState(
                title = stringResource(R.string.ramp_status_missing_title),
                actionLabel = stringResource(R.string.ramp_status_missing_action),
                onAction = onBalance,
                icon = KitIcons.clock,
                tag = "buystatus-missing",
            )
            // This leaves only the content lambda, so none of the headline, card, panel or buttons
            // below are drawn for a missing record.
            return@KitScreen
        }

        // The headline with its badge.
        Column(
            modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(KitSpace.gap),
        ) {
            // Arrived shows a check and Failed shows a close mark. Waiting and PartnerSaidYes both
            // fall to the clock, and only Arrived gets the accent.
            KitAvatarIcon(
                icon = when (state.status) {
                    BuyStatus.Arrived -> KitIcons.check
                    BuyStatus.Failed -> KitIcons.close
                    else -> KitIcons.clock
                },
                size = KitAvatarSize.Big,
                accent = state.status == BuyStatus.Arrived,
            )
            Text(
                headline(state.status, who),
                modifier = Modifier.tag("buystatus-head"),
                style = MaterialTheme.typography.titleLarge,
                textAlign = TextAlign.Center,
            )
            Text(
                body(state, who),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
        }

        // The figure, then the four facts.
        Card(
            modifier = Modifier.fillMaxWidth().kitCard(),
            colors = CardDefaults.cardColors(containerColor = Color.Transparent),
        ) {
            Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
                // Null amounts and a null reference all render as a dash rather than an empty
                // value.
                KitQLine(stringResource(R.string.ramp_status_you_sent), state.localAmount ?: "—")
                // The label changes tense with the status: "you got" appears only once the status
                // is Arrived, and every other status reads "you will get".
                KitQLine(
                    label = stringResource(
                        if (state.status == BuyStatus.Arrived) R.string.ramp_status_you_got
                        else R.string.ramp_status_you_will_get,
                    ),
                    value = state.usdAmount ?: "—",
                    valueColor = when (state.status) {
                        // Passing null on Arrived leaves the colour to KitQLine's own choice.
                        // Failed uses the failed colour, and the two pending states use warning.
                        BuyStatus.Arrived -> null
                        BuyStatus.Failed -> Kit.colors.failed
                        else -> Kit.colors.warning
                    },
                    tag = "buystatus-amount",
                )
                KitQLine(
                    stringResource(R.string.ramp_status_label),
                    when (state.status) {
                        // This `when` has no else branch. Adding a BuyStatus value therefore means
                        // updating this line, title, headline and body together.
                        BuyStatus.Waiting -> stringResource(R.string.ramp_status_value_waiting, who)
                        BuyStatus.PartnerSaidYes -> stringResource(R.string.ramp_status_value_confirmed, who)
                        BuyStatus.Arrived -> stringResource(R.string.ramp_status_value_arrived)
                        BuyStatus.Failed -> stringResource(R.string.ramp_status_value_failed, who)
                    },
                    valueColor = when (state.status) {
                        // This mapping matches the amount line's colour mapping, so amount and
                        // status always share a colour. Change both together.
                        BuyStatus.Arrived -> null
                        BuyStatus.Failed -> Kit.colors.failed
                        else -> Kit.colors.warning
                    },
                    tag = "buystatus-status",
                )
                KitQLine(
                    stringResource(R.string.ramp_status_reference),
                    state.reference ?: "—",
                    tag = "buystatus-reference",
                )
            }
        }

        // A failure gets a panel explaining it plainly, with the legal note.
        if (state.status == BuyStatus.Failed) {
            // The panel appears only for failures. Its plain text names the provider, and the
            // legal note is fixed text.
            KitPanel(
                plain = stringResource(R.string.ramp_status_failed_plain, who),
                legal = stringResource(R.string.ramp_status_failed_legal),
                tag = "buystatus-panel",
            )
        }

        // One thing to do: failure -> try again; otherwise carry on.
        if (state.status == BuyStatus.Failed) {
            // Retry is reachable only from a failed buy. The onRetry default does nothing, so a
            // caller that omits it gets a dead button.
            KitButton(
                text = stringResource(R.string.ramp_status_try_again),
                onClick = onRetry,
                tag = "buystatus-retry",
            )
        } else {
            KitButton(
                text = stringResource(R.string.ramp_status_carry_on),
                onClick = onCarryOn,
                tag = "buystatus-carryon",
            )
        }
        // The balance button shows on every non-missing state. It shares onBalance with the
        // empty-state action, so both paths lead to the same place.
        KitButton(
            text = stringResource(R.string.ramp_status_see_balance),
            onClick = onBalance,
            kind = KitButtonKind.Secondary,
            tag = "buystatus-balance",
        )
    }
}

private fun title(status: BuyStatus) = when (status) {
    BuyStatus.Waiting -> R.string.ramp_status_title_waiting
    BuyStatus.PartnerSaidYes -> R.string.ramp_status_title_waiting
    BuyStatus.Arrived -> R.string.ramp_status_title_arrived
    BuyStatus.Failed -> R.string.ramp_status_title_failed
}

/**
 * Arrived is the only headline that leaves out the provider name.
 */
@Composable
private fun headline(status: BuyStatus, who: String): String = when (status) {
    BuyStatus.Waiting -> stringResource(R.string.ramp_status_head_waiting, who)
    BuyStatus.PartnerSaidYes -> stringResource(R.string.ramp_status_head_confirmed, who)
    BuyStatus.Arrived -> stringResource(R.string.ramp_status_head_arrived)
    BuyStatus.Failed -> stringResource(R.string.ramp_status_head_failed, who)
}

/**
 * Waiting picks between two bodies. With railName "X" the rail variant is formatted with "X", and
 * with railName null the generic waiting body is used. Arrived is the only body that names the
 * provider.
 */
@Composable
private fun body(state: BuyStatusUiState, who: String): String = when (state.status) {
    BuyStatus.Waiting -> state.railName
        ?.let { stringResource(R.string.ramp_status_body_waiting_rail, it) }
        ?: stringResource(R.string.ramp_status_body_waiting)
    BuyStatus.PartnerSaidYes -> stringResource(R.string.ramp_status_body_confirmed)
    BuyStatus.Arrived -> stringResource(R.string.ramp_status_body_arrived, who)
    BuyStatus.Failed -> stringResource(R.string.ramp_status_body_failed)
}
