/*
 * Renders the payment screen for a buy rail from a BuyRailUiState. It shows an app bar, a body
 * with the amount, the payment details, numbered steps and a licence panel, and a footer holding
 * the paid button. The screen only reads the state and reports user actions through the onBack,
 * onPaid and onStartOver callbacks. When state.missing is true, the footer is dropped and the body
 * shows only an empty state. CopyLine renders each RailLine and passes taps to copyToClipboard,
 * which writes a plain-text clip through the system ClipboardManager.
 */
package org.brametia.africa.ui.ramp

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.brametia.africa.R
import org.brametia.africa.ui.kit.Kit
import org.brametia.africa.ui.kit.KitAppBar
import org.brametia.africa.ui.kit.KitButton
import org.brametia.africa.ui.kit.KitEmptyState
import org.brametia.africa.ui.kit.KitIcons
import org.brametia.africa.ui.kit.KitPanel
import org.brametia.africa.ui.kit.KitRadius
import org.brametia.africa.ui.kit.KitScreen
import org.brametia.africa.ui.kit.KitSpace
import org.brametia.africa.ui.kit.tag

/**
 * The buy rail: how to pay the provider. Shows the local amount to send, the payment
 * details as [RailLine]s (tap-to-copy where copyable), the ordered [BuyRailUiState.steps]
 * and the licence note. The bottom bar's "I've paid" button is enabled only while
 * online, with a hint above it; a missing rail shows an empty state offering to start
 * again instead.
 */
@Composable
fun BuyRailScreen(
    state: BuyRailUiState,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    onPaid: () -> Unit = {},
    onStartOver: () -> Unit = {},
) {
    // The footer is null when the rail is missing, so the empty state's start-again action is the
    // only way forward. Otherwise the inner braces of the else branch form the composable lambda
    // handed to KitScreen.
    KitScreen(
        modifier = modifier,
        topBar = {
            KitAppBar(
                title = state.railName ?: stringResource(R.string.ramp_rail_title_fallback),
                onBack = onBack,
            )
        },
        footer = if (state.missing) null else {
            {
                // A null providerName falls back to the localized partner string. The same
                // fallback is repeated in the missing-rail body and the licence panel, so a change
                // to it must be made in all three places.
                val provider = state.providerName ?: stringResource(R.string.ramp_our_partner)
                // The hint below the button depends on whether the rail is online.
                Column(
                    modifier = Modifier.padding(horizontal = KitSpace.gutter, vertical = 12.dp),
                ) {
                    // The button is disabled while offline, and onPaid is passed straight through
                    // with no other guard in this screen.
                    KitButton(
                        text = stringResource(R.string.ramp_rail_paid),
                        onClick = onPaid,
                        enabled = state.online,
                        tag = "buyrail-paid",
                    )
                    // Online, the hint names the provider in faint ink, so a provider of null
                    // reads as the partner fallback. Offline, a hint without the provider is shown
                    // in the warning color.
                    Text(
                        text = if (state.online) stringResource(R.string.ramp_rail_hint_online, provider) else stringResource(R.string.ramp_rail_hint_offline),
                        color = if (state.online) Kit.colors.inkFaint else Kit.colors.warning,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier
                            .padding(top = 6.dp)
                            .tag("buyrail-hint"),
                    )
                }
            }
        },
        spacing = KitSpace.row,
        scrollable = false,
    ) {
        if (state.missing) {
            // The rail is gone: say so and offer to start again.
            KitEmptyState(
                title = stringResource(R.string.ramp_rail_missing_title),
                body = stringResource(R.string.ramp_rail_missing_body, state.providerName ?: stringResource(R.string.ramp_our_partner)),
                icon = KitIcons.clock,
                actionLabel = stringResource(R.string.ramp_rail_start_again),
                onAction = onStartOver,
                tag = "buyrail-missing",
            )
            // This return leaves only the content lambda, so none of the amount, lines, steps or
            // licence are composed beneath the empty state.
            return@KitScreen
        }

        // The local amount to send, with the USD amount below when known.
        Column(modifier = Modifier.fillMaxWidth().padding(top = 4.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                stringResource(R.string.ramp_rail_send_exactly),
                color = Kit.colors.inkFaint,
                fontSize = 12.sp,
            )
            // A dash stands in when localAmount is null, so the large amount slot is never blank.
            Text(
                state.localAmount ?: "—",
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.displayLarge,
                textAlign = TextAlign.Center,
                modifier = Modifier.tag("buyrail-amount"),
            )
            // With no usdAmount the line is left out entirely rather than shown empty.
            state.usdAmount?.let {
                Text(stringResource(R.string.ramp_rail_for_amount, it), color = Kit.colors.inkFaint, fontSize = 13.sp)
            }
        }

        // Where the payment goes, one line per detail, followed by the optional note.
        if (state.lines.isNotEmpty()) {
            // The whole block, note included, is skipped when there are no lines, so a note is
            // never shown without details above it.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(KitRadius.row))
                    .padding(horizontal = 13.dp, vertical = 4.dp),
            ) {
                // Lines render in list order with no keys, each as its own CopyLine.
                state.lines.forEach { CopyLine(it) }
            }
            state.note?.let { Text(it, color = Kit.colors.inkFaint, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 2.dp)) }
        }

        // The ordered steps, each numbered.
        if (state.steps.isNotEmpty()) {
            Column(modifier = Modifier.fillMaxWidth().tag("buyrail-steps")) {
                // The index is zero-based and shown plus one, so the third step in the list is
                // labelled 3.
                state.steps.forEachIndexed { i, step ->
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 7.dp),
                        horizontalArrangement = Arrangement.spacedBy(11.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The step number in a small circle.
                        Column(
                            modifier = Modifier
                                .size(22.dp)
                                .background(Kit.colors.tile, CircleShape),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // The Column only centers horizontally, so this top padding sets the
                            // number's vertical position inside the 22dp circle.
                            Text(
                                (i + 1).toString(),
                                color = Color(0xFF54585F),
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.padding(top = 3.dp),
                            )
                        }
                        Text(step, color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp)
                    }
                }
            }
        }

        // The licence note: the plain sentence as title, the legal one as body.
        val licence = state.licenceNote
        // The panel appears only when licenceNote is non-null. The note fills the legal sentence
        // and the provider, or its fallback, fills the plain one.
        if (licence != null) {
            val provider = state.providerName ?: stringResource(R.string.ramp_our_partner)
            KitPanel(
                plain = stringResource(R.string.ramp_rail_licence_plain, provider),
                legal = stringResource(R.string.ramp_rail_licence_legal, licence),
                tag = "buyrail-licence",
            )
        }
    }
}

/**
 * One payment detail. The label falls back to [RailLine.labelRes] when the line has
 * no label of its own; a copyable line copies its value to the clipboard on tap and
 * shows a copy icon.
 */
@Composable
private fun CopyLine(line: RailLine) {
    // The context is read during composition because the clickable lambda below is not composable
    // and cannot read LocalContext itself.
    val context = LocalContext.current
    // This resolved label is used for the visible text, the clip label, the test tag and the
    // icon's content description.
    val label = line.label ?: stringResource(line.labelRes)
    // The clickable modifier comes before the padding, so the tap area includes the vertical
    // padding. Lines that are not copyable get no click handler at all.
    val rowModifier = Modifier
        .fillMaxWidth()
        .then(
            if (line.copyable) Modifier.clickable { copyToClipboard(context, label, line.value) } else Modifier,
        )
        .padding(vertical = 9.dp)
        .tag("buyrail-line-${label.lowercase().replace(' ', '-')}")
    // SpaceBetween pushes the copy icon to the far edge, while the label and value stay at the
    // start.
    Row(modifier = rowModifier, horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.padding(end = 8.dp), horizontalAlignment = Alignment.Start) {
            Text(label, color = Kit.colors.inkFaint, fontSize = 12.sp)
            Text(
                line.value,
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
        // The icon appears only for copyable lines, matching the click handler, so a visible icon
        // always means a tap copies.
        if (line.copyable) {
            Icon(
                KitIcons.copy,
                contentDescription = stringResource(R.string.ramp_rail_copy, label),
                tint = Kit.colors.inkFaint,
                modifier = Modifier.size(20.dp),
            )
        }
    }
}

/**
 * Copies value as plain text, with label as the clip's description label, so "Account number"
 * labels the copied number.
 */
private fun copyToClipboard(context: Context, label: String, value: String) {
    // The safe cast yields null if the service is not a ClipboardManager. The copy is then skipped
    // with no error and no feedback to the user.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    clipboard?.setPrimaryClip(ClipData.newPlainText(label, value))
}
