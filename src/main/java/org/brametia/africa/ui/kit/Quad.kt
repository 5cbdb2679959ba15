/*
 * Draws a full-width tappable tile with an icon above a label of up to two lines, styled by the
 * enabled and primary flags. One ink color is picked first and shared by the icon and the label.
 * The modifier chain is then built in stages: size, surface, click or disabled semantics, the
 * optional tag, and last the inner padding, so the surface and click area include that padding.
 */
package org.brametia.africa.ui.kit

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A vertical icon-over-label button. Pass `primary` for the lead action, which
 * fills it with a solid primary-colored surface while enabled.
 *
 * `modifier` is applied before the surface, click handling and tag.
 */
@Composable
fun KitQuad(
    label: String,
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    primary: Boolean = false,
    tag: String? = null,
) {
    // Disabled is checked before primary, so a disabled primary tile gets faint ink, matching the
    // outlined surface it falls back to below.
    val ink = when {
        !enabled -> Kit.colors.inkFaint
        primary -> MaterialTheme.colorScheme.onPrimary
        else -> MaterialTheme.colorScheme.onBackground
    }

    // The caller's modifier comes first, so its constraints apply outside the surface; the 76dp
    // minimum only raises the height.
    val base = modifier
        .fillMaxWidth()
        .defaultMinSize(minHeight = 76.dp)

    // Only an enabled primary tile gets the solid fill; every other case gets the card slab with a
    // 1dp border in the same shape.
    val surface = if (enabled && primary) {
        base.background(MaterialTheme.colorScheme.primary, KitShape.card)
    } else {
        base.kitCard().border(BorderStroke(1.dp, Kit.colors.line), KitShape.card)
    }

    // Disabled tiles get no click handler and instead mark their semantics as disabled.
    val clickable = if (enabled) {
        surface.clickable(onClick = onClick)
    } else {
        surface.semantics { disabled() }
    }
    // A null tag leaves the chain unchanged.
    val tagged = tag?.let { clickable.tag(it) } ?: clickable

    Column(
        modifier = tagged.padding(vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(KitSpace.gap),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // No content description, since the label beside the icon already names the action.
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = ink,
            modifier = Modifier.size(24.dp),
        )
        Text(
            text = label,
            color = ink,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            maxLines = 2,
            modifier = Modifier.padding(horizontal = 6.dp),
        )
    }
}
