/*
 * Renders the detail screen for one ledger movement, or an empty state when no entry is given. The
 * composable reads the entry's kind, settlement and optional fields to decide which fact lines and
 * action buttons appear. The headline text comes from the private headline function, which maps
 * kind and settlement strings to resource ids. The caller owns all state: it passes takingBack and
 * refusal back in and receives taps through the onTakeBack, onFollow and onOpenConversation
 * callbacks.
 */
package org.brametia.africa.ui.money

import android.content.res.Resources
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
import org.brametia.africa.data.repo.LedgerEntry
import org.brametia.africa.data.repo.LedgerKind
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
 * The movement screen: a [LedgerEntry]'s full plain-language detail.
 *
 * States are plain language. The on-chain reference is shown as its own line.
 *
 * Actions are plain text buttons: "Take back" on an unclaimed transfer out, "Follow this payout"
 * on a cash-out that has not settled, "Open conversation" on any movement whose ledger row carries
 * a conversation. "Taking it back…" is shown while [takingBack] is true.
 */
@Composable
fun MovementScreen(
    entry: LedgerEntry?,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    takingBack: Boolean = false,
    refusal: String? = null,
    onOpenConversation: (conversationId: String) -> Unit = {},
    onTakeBack: () -> Unit = {},
    onFollow: (String) -> Unit = {},
) {
    // Resources are needed because headline is a plain function and cannot call the composable
    // stringResource.
    val ctx = LocalContext.current
    KitScreen(
        topBar = {
            KitAppBar(title = stringResource(R.string.money_movement_title), onBack = onBack)
        },
        spacing = KitSpace.row,
        scrollable = false,
        modifier = modifier,
    ) {
        // A null entry renders only the app bar and the empty state.
        if (entry == null) {
            // No entry to show: one empty state.
            KitEmptyState(
                title = stringResource(R.string.money_movement_missing_title),
                body = stringResource(R.string.money_movement_missing_body),
                icon = KitIcons.clock,
                tag = "movement-missing",
            )
            // Leaves the KitScreen content lambda early, so none of the detail column below is
            // composed for a null entry.
            return@KitScreen
        }

        // Everything is centred horizontally, while the fact card fills the full width.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(KitSpace.gap),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The movement, identified at a glance: direction glyph + amount + plain-language state.
            KitAvatarIcon(icon = glyphFor(entry), size = KitAvatarSize.Big)

            // The signed amount.
            Text(
                text = formatSignedBaseUnits(entry.amountBaseUnits, entry.decimals, entry.inbound),
                style = MaterialTheme.typography.displayLarge,
                color = MaterialTheme.colorScheme.onBackground,
                modifier = Modifier.tag("movement-amount"),
            )

            // The state in plain language, never a raw state string.
            Text(
                text = headline(ctx.resources, entry),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                modifier = Modifier.tag("movement-state"),
            )

            // The facts: who, for what, when, the pay-out line on a cash-out, the fee and the
            // reference.
            Card(
                modifier = Modifier.fillMaxWidth().kitCard(),
                colors = CardDefaults.cardColors(containerColor = Color.Transparent),
            ) {
                // Each fact line is optional and is skipped when its field is null, so the card
                // can show as little as the fee line.
                Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
                    // The label resource comes from counterpartyLabel for this entry, but the line
                    // appears only when a counterparty is present.
                    entry.counterparty?.let {
                        KitQLine(label = stringResource(counterpartyLabel(entry)), value = it)
                    }
                    // Blank notes are dropped as well as null ones, so a note of only spaces shows
                    // no "what for" line.
                    entry.note?.takeIf { it.isNotBlank() }?.let {
                        KitQLine(label = stringResource(R.string.money_movement_what_for), value = it)
                    }
                    // exactWhen may yield null, and in that case the when line is left out.
                    exactWhen(entry)?.let {
                        KitQLine(label = stringResource(R.string.money_movement_when), value = it)
                    }
                    // Only cash-outs get the local payout and provider lines, even if other kinds
                    // carry those fields.
                    if (entry.kind == LedgerKind.CASH_OUT) {
                        // Only a null localAmount hides this line; a missing currency is replaced
                        // with orEmpty and the line still shows.
                        entry.localAmount?.let { minor ->
                            KitQLine(
                                label = stringResource(R.string.money_movement_you_get),
                                value = localMoney(entry.localCurrency.orEmpty(), minor),
                            )
                        }
                        // The provider line is independent of the amount line, so either one can
                        // appear without the other.
                        entry.providerName?.let {
                            KitQLine(
                                label = stringResource(R.string.money_movement_paid_out_by),
                                value = it,
                            )
                        }
                    }
                    // The fee value is a fixed literal and does not read any field of the entry.
                    KitQLine(
                        label = stringResource(R.string.money_movement_fee_label),
                        value = "\$0.00",
                        tag = "movement-fee",
                    )
                    // The reference line is omitted when the entry has no reference.
                    entry.reference?.let {
                        KitQLine(
                            label = stringResource(R.string.money_movement_reference),
                            value = it,
                            tag = "movement-reference",
                        )
                    }
                }
            }

            // Take back: only a still-unclaimed transfer of ours with its claim handle on record.
            // Disabled while the take-back is in progress; a refusal shows as one message below.
            if (entry.kind == LedgerKind.CLAIM_OUT && entry.claimId != null) {
                // While takingBack is true, the label switches to the in-progress text and the
                // button is disabled, so repeated taps cannot fire onTakeBack again.
                KitButton(
                    text = stringResource(
                        if (takingBack) R.string.money_movement_taking_back else R.string.money_movement_take_back,
                    ),
                    onClick = onTakeBack,
                    enabled = !takingBack,
                    tag = "movement-take-back",
                )
            }
            // The refusal text is shown whenever refusalCopy returns non-null, even when the
            // take-back button itself is not shown.
            refusalCopy(refusal)?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.bodySmall,
                    color = Kit.colors.failed,
                )
            }

            // Follow a cash-out that has not settled yet.
            if (entry.kind == LedgerKind.CASH_OUT && entry.orderId != null && entry.settlement != "settled") {
                // Copying the id into a local gives the click lambda a non-null String, already
                // checked by the condition above.
                val orderId = entry.orderId
                // The button stays for every settlement value other than the exact string
                // "settled", including null, "failed" and "partner_confirmed".
                KitButton(
                    text = stringResource(R.string.money_movement_follow_payout),
                    onClick = { onFollow(orderId) },
                    kind = KitButtonKind.Secondary,
                    tag = "movement-follow",
                )
            }

            // Open the conversation: only when the ledger row carries one.
            entry.conversationId?.let { conversationId ->
                KitButton(
                    text = stringResource(R.string.money_movement_open_conversation),
                    onClick = { onOpenConversation(conversationId) },
                    kind = KitButtonKind.Secondary,
                    tag = "movement-open-chat",
                )
            }
        }
    }
}

/** The plain-language headline for a movement. */
private fun headline(res: Resources, entry: LedgerEntry): String = when (entry.kind) {
    // For claim-out entries, any settlement outside the three listed strings falls to the failed
    // text; for example, null or "expired" both read as failed.
    LedgerKind.CLAIM_OUT -> res.getString(
        when (entry.settlement) {
            "claimed" -> R.string.money_movement_state_claim_claimed
            "pending" -> R.string.money_movement_state_claim_pending
            "reclaimed" -> R.string.money_movement_state_claim_reclaimed
            else -> R.string.money_movement_state_claim_failed
        },
    )
    // For cash-outs, only the three listed strings get their own text; "pending" or null use the
    // generic cash-out text.
    LedgerKind.CASH_OUT -> res.getString(
        when (entry.settlement) {
            "settled" -> R.string.money_movement_state_cashout_settled
            "partner_confirmed" -> R.string.money_movement_state_cashout_partner_confirmed
            "failed" -> R.string.money_movement_state_cashout_failed
            else -> R.string.money_movement_state_cashout_other
        },
    )
    // Arrivals always get one fixed text whatever their settlement; every other kind first tries
    // stateWord and, if it returns null, falls back to inbound or outbound wording.
    LedgerKind.ARRIVAL -> res.getString(R.string.money_movement_state_arrival)
    else -> stateWord(res, entry) ?: res.getString(
        if (entry.inbound) R.string.money_movement_state_inbound else R.string.money_movement_state_outbound,
    )
}
