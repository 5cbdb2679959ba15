/*
 * Shows a small, faint right-chevron icon to mark a row as leading somewhere.
 */
package org.brametia.africa.ui.kit

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Trailing forward-navigation affordance. */
@Composable
fun KitChevron(modifier: Modifier = Modifier) {
    // The icon is decorative, so it has no description. Size and tint are fixed after the caller's
    // modifier.
    Icon(
        KitIcons.chevronRight, null,
        modifier = modifier.size(17.dp),
        tint = Kit.colors.inkFaint,
    )
}
