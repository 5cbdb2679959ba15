/*
 * Draws three kinds of list line: an inbox chat, a contact and a provider card. Each is a
 * full-width Row whose modifier chain adds a click handler and a test tag only when they are
 * given, and keeps the chain unchanged otherwise. An avatar comes first, then a column weighted to
 * take the width that is left, so time, badge, chevron or invite label keep their natural width at
 * the end. Only the unread badge uses BADGE_MAX, which caps the number it prints.
 */
package org.brametia.africa.ui.kit

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.brametia.africa.R

/** Unread counts above this show the overflow badge. */
private const val BADGE_MAX = 99

/**
 * One inbox line: the avatar, the name over a one-line [preview], the [time] and an unread
 * badge. A [claim] row shows [claimIcon] on an accent circle in place of the avatar and
 * [actionIcon] at the end.
 */
@Composable
fun KitChatRow(
    name: String,
    preview: String,
    time: String?,
    onClick: () -> Unit,
    initials: String = name,
    group: Boolean = false,
    unread: Int = 0,
    avatarId: String? = null,
    seed: String? = null,
    claim: Boolean = false,
    claimIcon: ImageVector? = null,
    actionIcon: ImageVector? = null,
    tag: String? = null,
) {
    // clickable comes after the size modifiers, so the whole row, not just its text, takes the
    // tap.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = KitSize.chatRow)
            .clickable(onClick = onClick)
            .let { if (tag != null) it.tag(tag) else it },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(KitSpace.row),
    ) {
        // Both conditions are needed: a claim row given no claimIcon falls back to the initials
        // avatar, and a claimIcon on a non-claim row is ignored.
        if (claim && claimIcon != null) KitAvatarIcon(claimIcon, accent = true)
        else KitAvatar(initials, group = group, mediaId = avatarId, seed = seed)
        // The weight gives this column all the width left after the avatar; spacedBy puts 2dp
        // between the name line and the preview line.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The name is weighted within its line so the time stays pinned to the end; a long
                // name is cut to one line with an ellipsis rather than pushing the time away.
                Text(
                    name,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onBackground,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // With a null time the name keeps the whole line.
                if (time != null) Text(time, fontSize = 12.sp, color = Kit.colors.inkFaint)
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(KitSpace.gap)) {
                Text(
                    preview,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium,
                    color = Kit.colors.inkMuted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Zero or a negative count shows no badge at all.
                if (unread > 0) {
                    // Counts up to 99 print as the number itself, e.g. 42 gives "42"; 150 is above
                    // BADGE_MAX, so the overflow string is formatted with 99 instead of the real
                    // count.
                    Text(
                        if (unread > BADGE_MAX) stringResource(R.string.kit_badge_overflow, BADGE_MAX) else unread.toString(),
                        modifier = Modifier
                            .background(MaterialTheme.colorScheme.primary, KitShape.capsule)
                            .padding(horizontal = 7.dp, vertical = 1.dp),
                        color = MaterialTheme.colorScheme.onPrimary,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                // The trailing icon has a null content description, so accessibility services skip
                // it; it sits after the badge when both are present.
                actionIcon?.let { Icon(it, null, Modifier.size(18.dp), tint = Kit.colors.inkFaint) }
            }
        }
    }
}

/**
 * One contact: avatar, name and [handle]. Someone not [onApp] shows "not here yet" under the
 * name and an invite label at the end.
 */
@Composable
fun KitContactRow(
    name: String,
    handle: String,
    onApp: Boolean,
    onClick: () -> Unit,
    tag: String? = null,
) {
    // Uses the settings-row minimum height and, unlike KitSettingsRow, adds no vertical padding of
    // its own.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = KitSize.settingsRow)
            .clickable(onClick = onClick)
            .let { if (tag != null) it.tag(tag) else it },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(KitSpace.row),
    ) {
        // The avatar is seeded by the handle, not the name, so two contacts with the same name can
        // still be told apart.
        KitAvatar(name, seed = handle)
        Column(Modifier.weight(1f)) {
            Text(name, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onBackground, maxLines = 1)
            // For someone not on the app the handle is replaced by the not-here-yet line, though
            // it still seeds the avatar.
            Text(
                if (onApp) handle else stringResource(R.string.kit_contact_row_not_here_yet),
                style = MaterialTheme.typography.bodySmall,
                color = Kit.colors.inkFaint,
                maxLines = 1,
            )
        }
        // Either way the whole row runs onClick; the invite label is plain text with no click
        // handler of its own.
        if (onApp) KitChevron()
        else Text(stringResource(R.string.kit_contact_row_invite), style = MaterialTheme.typography.titleSmall, color = Kit.colors.accentInk)
    }
}

/**
 * A provider or payment method on a card: a [logo] mark, the name [key] with an optional
 * [badge], the rate line and an optional [trustLine]. [selected] outlines the card in the
 * primary colour; an unreliable one is drawn in faint ink.
 */
@Composable
fun KitProviderRow(
    key: String,
    logo: String,
    detail: String,
    trustLine: String? = null,
    badge: String? = null,
    selected: Boolean = false,
    onClick: (() -> Unit)? = null,
    reliable: Boolean = true,
    tag: String? = null,
) {
    // Padding is applied last, so it lies inside both the border and the click area. A selected
    // card gets a 2dp border in the primary colour, any other a 1dp border in the line colour.
    // With no onClick the card takes no taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .kitCard()
            .border(BorderStroke(if (selected) 2.dp else 1.dp, if (selected) MaterialTheme.colorScheme.primary else Kit.colors.line), KitShape.card)
            .let { if (onClick != null) it.clickable(onClick = onClick) else it }
            .let { if (tag != null) it.tag(tag) else it }
            .padding(KitSpace.row),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(KitSpace.row),
    ) {
        // The logo string is passed as the avatar's initials in the group style, seeded by key.
        KitAvatar(logo, group = true, seed = key)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(KitSpace.gap)) {
                // An unreliable provider greys both its name and its rate line.
                Text(
                    key,
                    style = MaterialTheme.typography.titleMedium,
                    color = if (reliable) MaterialTheme.colorScheme.onBackground else Kit.colors.inkFaint,
                )
                // The badge keeps the primary colour even on an unreliable provider.
                badge?.let { KitPill(it, MaterialTheme.colorScheme.primary) }
            }
            // detail is inserted as the argument of a formatted string resource, not shown as it
            // stands.
            Text(
                stringResource(R.string.kit_provider_row_rate_subtitle, detail),
                style = MaterialTheme.typography.bodySmall,
                color = if (reliable) Kit.colors.inkMuted else Kit.colors.inkFaint,
            )
            // The trust line is always faint, whether or not the provider is reliable.
            trustLine?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = Kit.colors.inkFaint) }
        }
    }
}
