/*
 * Draws a centered, full-width empty-state block: an optional icon, a title, an optional body line
 * and an optional button, stacked with even spacing and each shown only when its inputs are given.
 */
package org.brametia.africa.ui.kit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
fun KitEmptyState(
    title: String,
    modifier: Modifier = Modifier,
    body: String? = null,
    icon: ImageVector? = null,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
    tag: String? = null,
) {
    // The caller's modifier comes first in the chain, so its settings apply before the forced full
    // width, gutter padding and 40dp vertical padding.
    var m = modifier.fillMaxWidth().padding(horizontal = KitSpace.gutter, vertical = 40.dp)
    // A null tag leaves the modifier chain unchanged.
    tag?.let { m = m.tag(it) }
    Column(m, horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(KitSpace.row)) {
        if (icon != null) KitAvatarIcon(icon, Modifier, KitAvatarSize.Big, true)
        Text(title, style = MaterialTheme.typography.headlineSmall,
            color = MaterialTheme.colorScheme.onBackground, textAlign = TextAlign.Center)
        if (body != null) Text(body, style = MaterialTheme.typography.bodyMedium,
            color = Kit.colors.inkFaint, textAlign = TextAlign.Center)
        // The button needs both a label and a callback; if either is null, no button is drawn.
        if (actionLabel != null && onAction != null) KitButton(actionLabel, onAction, fillWidth = false)
    }
}
