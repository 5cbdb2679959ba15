/*
 * Draws a single full-width row holding a warning-tinted icon and a line of body text, framed by a
 * one-pixel-wide warning border. The caller's modifier comes first, so its constraints are applied
 * before the banner's own decoration.
 */
package org.brametia.africa.ui.kit

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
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
import androidx.compose.ui.unit.dp

/** Full-width status strip with a warning-tinted border and icon. */
@Composable
fun KitBanner(
    text: String,
    modifier: Modifier = Modifier,
    icon: ImageVector = KitIcons.cloudOff,
    tag: String? = null,
) {
    val c = Kit.colors
    // The border goes on before kitCard and padding, so the 14/12 dp padding sits inside both. The
    // tag is applied only when one is supplied.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .border(BorderStroke(1.dp, c.warning), KitShape.row)
            .kitCard(KitShape.row)
            .padding(horizontal = 14.dp, vertical = 12.dp)
            .let { if (tag != null) it.tag(tag) else it },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(KitSpace.gap),
    ) {
        // The description is null, so accessibility services skip the icon and rely on the text.
        Icon(
            icon, null,
            modifier = Modifier.size(16.dp),
            tint = c.warning,
        )
        Text(
            text,
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
