package org.brametia.africa.ui.claims

import android.content.res.Resources
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import org.brametia.africa.ui.kit.KitAvatarIcon
import org.brametia.africa.ui.kit.KitAvatarSize
import org.brametia.africa.ui.kit.KitButton
import org.brametia.africa.ui.kit.KitHairline
import org.brametia.africa.ui.kit.KitIcons
import org.brametia.africa.ui.kit.KitRadius
import org.brametia.africa.ui.kit.KitScreen
import org.brametia.africa.ui.kit.KitSpace
import org.brametia.africa.ui.kit.tag

/**
 * The recipient screen reached by tapping a claim link: a state screen, not a balance view.
 * It shows the headline, the amount the state carries and a status line for the current
 * claim state, plus a trust card while the money is still waiting to be collected.
 *
 * Dumb and stateless, drawn through [KitScreen].
 */
@Composable
fun ClaimScreen(
    state: ClaimViewModel.State,
    senderName: String?,
    onCollect: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // First word of the sender's name, or null when there is none.
    val named = senderName?.substringBefore(' ')?.takeIf { it.isNotBlank() }
    // When the first word is blank or missing, the localized unknown-sender copy is used. For
    // example, " Kofi" with a leading space yields an empty first word and falls back. The
    // headline, detail and footnote all read this value.
    val from = named ?: stringResource(R.string.claim_sender_unknown)
    val collectable = state is ClaimViewModel.State.Collectable
    val received = state is ClaimViewModel.State.Received
    // Plain Resources are passed because headline and detail are ordinary functions that cannot
    // call stringResource.
    val res = LocalContext.current.resources

    KitScreen(
        modifier = modifier,
        spacing = KitSpace.tight,
        contentPadding = PaddingValues(top = 40.dp, bottom = 22.dp),
    ) {
        // Icon, headline, amount and status line, centered.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(KitSpace.gap),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Only Received gets the check icon. Every other state, including Confirming and
            // Failed, shows the incoming arrow.
            KitAvatarIcon(
                icon = if (received) KitIcons.check else KitIcons.arrowDown,
                size = KitAvatarSize.Big,
                accent = true,
            )
            Text(
                text = headline(res, state, from),
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            )
            // The amount line is left out for states that carry no amount, such as Loading,
            // NotFunded and InvalidLink.
            amountOf(state)?.let { amount ->
                Text(
                    text = amount,
                    style = MaterialTheme.typography.displayLarge,
                    color = MaterialTheme.colorScheme.onBackground,
                    modifier = Modifier.tag("claim-amount"),
                )
            }
            Text(
                text = detail(res, state, from),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 14.sp,
                lineHeight = 20.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.tag("claim-status"),
            )
        }

        // NotHeld also gets the trust card, but not the collect button. That button depends on
        // `collectable`, which is true only for Collectable.
        if (state is ClaimViewModel.State.Collectable || state is ClaimViewModel.State.NotHeld) {
            // Trust card, only while the money is still waiting to be collected.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(KitRadius.card))
                    .padding(horizontal = 13.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Assurance(
                    icon = KitIcons.shield,
                    accent = true,
                    title = stringResource(R.string.claim_assurance_no_pay_title),
                    body = stringResource(R.string.claim_assurance_no_pay_body),
                    tag = "claim-reassurance",
                )
                KitHairline()
                // Branches on `named`, not `from`, so a missing sender gets its own wording
                // instead of the unknown-sender text inserted into the named template.
                Assurance(
                    icon = KitIcons.person,
                    accent = false,
                    title = if (named != null) {
                        stringResource(R.string.claim_assurance_named_title, from)
                    } else {
                        stringResource(R.string.claim_assurance_unnamed_title)
                    },
                    body = if (named != null) {
                        stringResource(R.string.claim_assurance_named_body)
                    } else {
                        stringResource(R.string.claim_assurance_unnamed_body)
                    },
                    tag = "claim-own-balance",
                )
            }
        }

        if (collectable) {
            // `state` is Collectable in this block, so amountOf takes its Collectable branch.
            // `collectable` is a plain Boolean, so there is no smart cast and the String? result
            // goes through toString().
            KitButton(
                text = stringResource(R.string.claim_collect_button, amountOf(state).toString()),
                onClick = onCollect,
                tag = "claim-collect",
            )
            Text(
                text = stringResource(R.string.claim_collect_footnote, from),
                color = Kit.colors.inkFaint,
                fontSize = 12.sp,
                lineHeight = 17.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )
        }

        // Confirming still offers dismiss. Only Collecting and Loading hide it.
        if (state.dismissible()) {
            TextButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth().tag("claim-close")) {
                Text(
                    stringResource(R.string.claim_close),
                    style = Kit.type.button,
                    color = Kit.colors.inkFaint,
                )
            }
        }
    }
}

/** One reassurance line: an icon chip, a strong title, a small body. */
@Composable
private fun Assurance(
    icon: ImageVector,
    accent: Boolean,
    title: String,
    body: String,
    tag: String,
) {
    // Top alignment keeps the chip level with the title when the body wraps to several lines.
    Row(
        modifier = Modifier.fillMaxWidth().tag(tag),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        KitAvatarIcon(icon = icon, size = KitAvatarSize.Small, accent = accent)
        // The weight gives the text the width left after the chip, so long copy wraps beside it
        // instead of pushing past the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                title,
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(body, color = Kit.colors.inkFaint, fontSize = 12.sp, lineHeight = 18.sp)
        }
    }
}

/** The amount the state carries, or null if it carries none. */
fun amountOf(state: ClaimViewModel.State): String? = when (state) {
    is ClaimViewModel.State.Collectable -> state.amount
    is ClaimViewModel.State.NotHeld -> state.amount
    is ClaimViewModel.State.Collecting -> state.amount
    is ClaimViewModel.State.Confirming -> state.amount
    is ClaimViewModel.State.Received -> state.amount
    else -> null
}

/**
 * This `when` has no else, so every State must be listed. Adding a state stops compilation here
 * and in detail until it gets copy. amountOf has an else, so it would silently return null for the
 * new state.
 */
fun headline(res: Resources, state: ClaimViewModel.State, from: String): String =
    when (state) {
        is ClaimViewModel.State.Loading -> res.getString(R.string.claim_headline_loading)
        is ClaimViewModel.State.Collectable, is ClaimViewModel.State.NotHeld ->
            res.getString(R.string.claim_headline_sent_you_money, from)
        is ClaimViewModel.State.NotFunded -> res.getString(R.string.claim_headline_not_ready)
        is ClaimViewModel.State.CanceledBySender -> res.getString(R.string.claim_headline_taken_back)
        is ClaimViewModel.State.AlreadyCollected -> res.getString(R.string.claim_headline_already_collected)
        is ClaimViewModel.State.InvalidLink -> res.getString(R.string.claim_headline_invalid_link)
        is ClaimViewModel.State.Collecting -> res.getString(R.string.claim_headline_collecting)
        is ClaimViewModel.State.Confirming -> res.getString(R.string.claim_headline_confirming)
        is ClaimViewModel.State.Received -> res.getString(R.string.claim_headline_received)
        is ClaimViewModel.State.Failed -> res.getString(R.string.claim_headline_failed)
    }

/**
 * Failed picks its copy from the failure code. Any unrecognised code falls through to the generic
 * failure text.
 */
fun detail(res: Resources, state: ClaimViewModel.State, from: String): String =
    when (state) {
        is ClaimViewModel.State.Loading -> res.getString(R.string.claim_detail_loading)
        is ClaimViewModel.State.Collectable -> res.getString(R.string.claim_detail_collectable, from)
        is ClaimViewModel.State.NotHeld -> res.getString(R.string.claim_detail_not_held, from)
        is ClaimViewModel.State.NotFunded -> res.getString(R.string.claim_detail_not_funded, from)
        is ClaimViewModel.State.CanceledBySender -> res.getString(R.string.claim_detail_canceled_by_sender, from)
        is ClaimViewModel.State.AlreadyCollected -> res.getString(R.string.claim_detail_already_collected)
        is ClaimViewModel.State.InvalidLink -> res.getString(R.string.claim_detail_invalid_link, from)
        is ClaimViewModel.State.Collecting -> res.getString(R.string.claim_detail_collecting)
        is ClaimViewModel.State.Confirming -> res.getString(R.string.claim_detail_confirming)
        is ClaimViewModel.State.Received -> res.getString(R.string.claim_detail_received)
        is ClaimViewModel.State.Failed -> res.getString(failureCopy(state.code))
    }

/** Failure codes → recipient-facing copy. */
fun failureCopy(code: String): Int = when (code) {
    "unavailable" -> R.string.claim_failure_unavailable
    "sponsorship_global", "sponsorship_daily", "sponsorship_per_tx" -> R.string.claim_failure_sponsorship
    "account_not_provisioned" -> R.string.claim_failure_not_provisioned
    "no_lock_screen" -> R.string.claim_failure_no_lock_screen
    else -> R.string.claim_failure_generic
}

/** The states where the dismiss button is offered: never while collecting or still loading. */
private fun ClaimViewModel.State.dismissible(): Boolean =
    this !is ClaimViewModel.State.Collecting &&
        this !is ClaimViewModel.State.Loading
