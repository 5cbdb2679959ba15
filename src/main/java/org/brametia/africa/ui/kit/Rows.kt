package org.brametia.africa.ui.kit

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Rows and small marks that lists are built from. */

/** A 1dp full-width rule in the line colour. */
@Composable
fun KitHairline() {
    Box(Modifier.fillMaxWidth().height(1.dp).background(Kit.colors.line))
}

/** Small heading above a group of rows; the caller's modifier carries any padding or tag. */
@Composable
fun KitSectionHead(title: String, modifier: Modifier = Modifier) {
    Text(
        text = title,
        modifier = modifier.fillMaxWidth().padding(top = KitSpace.gap),
        style = MaterialTheme.typography.labelMedium,
        color = Kit.colors.inkFaint,
    )
}

/**
 * One settings line: an optional [leading] slot (else [icon]), the title over an optional
 * subtitle, and a [trailing] slot. A clickable row without a trailing slot shows a chevron.
 */
@Composable
fun KitSettingsRow(
    title: String,
    subtitle: String? = null,
    icon: ImageVector? = null,
    leading: (@Composable () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
    onClick: (() -> Unit)? = null,
    tag: String? = null,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = KitSize.settingsRow)
            .let { if (onClick != null) it.clickable(onClick = onClick) else it }
            .let { if (tag != null) it.tag(tag) else it }
            .padding(vertical = KitSpace.gap),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(KitSpace.row),
    ) {
        when {
            leading != null -> leading()
            icon != null -> Icon(icon, null, Modifier.size(22.dp), tint = MaterialTheme.colorScheme.onBackground)
        }
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onBackground)
            if (subtitle != null) {
                Text(subtitle, style = MaterialTheme.typography.bodySmall, color = Kit.colors.inkFaint)
            }
        }
        if (trailing != null) trailing() else if (onClick != null) KitChevron()
    }
}

/** One money movement: what and how, with the signed amount at the end. */
@Composable
fun KitTxRow(title: String, sub: String, delta: String, positive: Boolean) {
    Row(
        modifier = Modifier.fillMaxWidth().heightIn(min = KitSize.txRow),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(KitSpace.row),
    ) {
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.onBackground)
            Text(sub, style = MaterialTheme.typography.bodySmall, color = Kit.colors.inkFaint)
        }
        Text(
            delta,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            color = if (positive) Kit.colors.positive else MaterialTheme.colorScheme.onBackground,
        )
    }
}

/** A small outlined capsule label; [accent] tints its outline and text. */
@Composable
fun KitPill(text: String, accent: Color? = null) {
    Text(
        text = text,
        modifier = Modifier
            .border(BorderStroke(1.dp, accent ?: Kit.colors.line), KitShape.capsule)
            .padding(horizontal = 10.dp, vertical = 3.dp),
        color = accent ?: Kit.colors.inkMuted,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

/** A bare icon at touch size; [contentDescription] names it. */
@Composable
fun KitIconButton(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tag: String? = null,
) {
    IconButton(
        onClick = onClick,
        modifier = modifier.size(KitSize.touch).let { if (tag != null) it.tag(tag) else it },
    ) {
        Icon(icon, contentDescription, Modifier.size(24.dp), tint = MaterialTheme.colorScheme.onBackground)
    }
}
