/*
 * Renders the sender's view of an invite already sent. The view is built entirely from an
 * InviteSentUiState and three callbacks, for back, take back and share. The status string picks
 * both the avatar glyph, through glyphFor, and the headline, through headlineFor, which reads
 * strings from the Context's Resources rather than through stringResource. While state.inFlight is
 * true, the screen shows the recipient, reminder and cost lines, the take-back button and, when a
 * share link exists, a share button. Otherwise a single done button appears once loading ends. The
 * screen keeps no state of its own, so every change arrives as a new state from the caller.
 */
package org.brametia.africa.ui.claims

import android.content.res.Resources
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.brametia.africa.R
import org.brametia.africa.ui.kit.Kit
import org.brametia.africa.ui.kit.KitAvatarSize
import org.brametia.africa.ui.kit.KitButtonKind
import org.brametia.africa.ui.kit.KitIcons
import org.brametia.africa.ui.kit.KitSpace
import org.brametia.africa.ui.kit.KitAppBar
import org.brametia.africa.ui.kit.KitAvatarIcon
import org.brametia.africa.ui.kit.KitButton
import org.brametia.africa.ui.kit.KitPanel
import org.brametia.africa.ui.kit.KitQLine
import org.brametia.africa.ui.kit.KitScreen
import org.brametia.africa.ui.kit.tag
import org.brametia.africa.ui.money.refusalCopy

/**
 * Taking back only shows as pending through state.takingBack, so the caller must set that flag
 * after onTakeBack to disable the button and swap its label.
 */
@Composable
fun InviteSentScreen(
    state: InviteSentUiState,
    onBack: () -> Unit,
    onTakeBack: () -> Unit,
    onShare: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Resources are fetched here so that headlineFor and reminderIn, which take Resources as an
    // argument, can look up formatted strings.
    val res = LocalContext.current.resources
    // The title wording follows byEmail, and so does every fallback wording for the recipient.
    KitScreen(
        modifier = modifier,
        spacing = KitSpace.tight,
        topBar = {
            KitAppBar(
                title = stringResource(
                    if (state.byEmail) R.string.claim_sent_title_email else R.string.claim_sent_title_phone,
                ),
                onBack = onBack,
            )
        },
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
            verticalArrangement = Arrangement.spacedBy(KitSpace.gap),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The accent is on only for the exact status "claimed", and any status glyphFor does
            // not list, including "held" and "", gets the clock.
            KitAvatarIcon(glyphFor(state.status), size = KitAvatarSize.Big, accent = state.status == "claimed")
            Text(
                state.amount,
                style = MaterialTheme.typography.displayLarge,
                color = MaterialTheme.colorScheme.onBackground,
                modifier = Modifier.tag("sent-amount"),
            )
            Text(
                headlineFor(res, state), color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 14.sp, textAlign = TextAlign.Center, lineHeight = 20.sp,
                modifier = Modifier.tag("sent-status"),
            )

            // This check sits outside the inFlight branch, so the note can appear above the done
            // button as well as above the in-flight details.
            if (state.unreachable) {
                Text(
                    stringResource(R.string.claim_sent_unreachable),
                    color = Kit.colors.inkFaint, fontSize = 13.sp,
                    modifier = Modifier.tag("sent-unreachable"),
                )
            }

            // Three outcomes: inFlight shows the details and actions, a loading state that is not
            // in flight shows nothing here, and anything else shows the done button.
            if (state.inFlight) {
                // When there is no recipient, or it has no display, the typed email or phone
                // wording is used, which differs from the "that email" wording in headlineFor.
                KitQLine(
                    stringResource(R.string.claim_sent_who_label),
                    state.recipient?.display
                        ?: if (state.byEmail) stringResource(R.string.claim_sent_who_typed_email)
                        else stringResource(R.string.claim_sent_who_typed_phone),
                    tag = "sent-who",
                )
                KitQLine(
                    stringResource(R.string.claim_sent_next_label),
                    reminderIn(res, state.reminderDays),
                    tag = "sent-reminder",
                )
                // The cost line always shows the zero-amount string, whatever the state holds.
                KitQLine(
                    stringResource(R.string.claim_sent_costs_label),
                    stringResource(R.string.claim_amount_zero),
                )
                Text(
                    stringResource(ESCROW_NO_TIMER),
                    color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 14.sp, fontWeight = FontWeight.SemiBold, lineHeight = 20.sp,
                )

                KitPanel(plain = stringResource(R.string.claim_sent_link_plain))

                // The refusal line is drawn only when refusalCopy returns text for state.refusal.
                refusalCopy(state.refusal)?.let {
                    Text(
                        it, color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.tag("sent-refusal"),
                    )
                }
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 2.dp),
                    horizontalArrangement = Arrangement.spacedBy(KitSpace.gap),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Both buttons use weight 1f, so they split the row equally when a share link
                    // exists, and take-back gets the whole row when it does not.
                    KitButton(
                        text = stringResource(
                            if (state.takingBack) R.string.claim_sent_taking_back else R.string.claim_sent_take_back,
                        ),
                        onClick = onTakeBack,
                        kind = KitButtonKind.Secondary,
                        enabled = !state.takingBack,
                        modifier = Modifier.weight(1f),
                        fillWidth = false,
                        tag = "sent-take-back",
                    )
                    // The share button appears only when shareLink is non-null.
                    if (state.shareLink != null) KitButton(
                        text = stringResource(R.string.claim_sent_nudge),
                        onClick = onShare,
                        modifier = Modifier.weight(1f),
                        fillWidth = false,
                        tag = "sent-share",
                    )
                }
            } else if (!state.loading) {
                // Done reuses onBack rather than having a callback of its own.
                KitButton(
                    text = stringResource(R.string.claim_sent_done),
                    onClick = onBack,
                    tag = "sent-done",
                )
            }
        }
    }
}

/** The avatar glyph for the state the box is in. */
private fun glyphFor(status: String): ImageVector = when (status) {
    "claimed" -> KitIcons.check
    "reclaimed" -> KitIcons.arrowDown
    "failed" -> KitIcons.close
    else -> KitIcons.clock
}

/**
 * Map an inbox status to the sentence shown to the sender. Without a recipient display name, the
 * recipient is named by a generic email or phone wording.
 */
fun headlineFor(res: Resources, state: InviteSentUiState): String {
    // The recipient fallback is worked out up front, but only the claimed and held headlines use
    // it.
    val who = state.recipient?.display
        ?: if (state.byEmail) res.getString(R.string.claim_sent_who_that_email)
        else res.getString(R.string.claim_sent_who_that_phone)
    // For example, status "" with loading true gives the loading headline, and with loading false
    // the unreadable one. "held", or an unknown value such as "pending", gives the held headline
    // naming who.
    return when (state.status) {
        "claimed" -> res.getString(R.string.claim_sent_headline_claimed, who)
        "reclaimed" -> res.getString(R.string.claim_sent_headline_reclaimed)
        "failed" -> res.getString(R.string.claim_sent_headline_failed)
        "preparing" -> res.getString(R.string.claim_sent_headline_preparing)
        "" -> res.getString(
            if (state.loading) R.string.claim_sent_headline_loading
            else R.string.claim_sent_headline_unreadable,
        )
        // held, and anything unknown
        else -> res.getString(R.string.claim_sent_headline_held, who)
    }
}
