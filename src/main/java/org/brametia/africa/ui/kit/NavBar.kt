/*
 * Draws a bottom navigation strip with one cell per KitTab entry and reports taps through a
 * callback. KitNavBar builds the outer column and the row. Each NavItem is told whether its tab
 * equals the selected one, and gets a lambda that passes its own tab to onSelect. The bar keeps no
 * selection state of its own, so the highlight moves only when the caller passes a new selected
 * value.
 */
package org.brametia.africa.ui.kit

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Tag of the nav bar root. */
const val NAV_BAR_TAG = "nav-bar"

/**
 * Height of the tab row. It is applied after navigationBarsPadding, so the system inset is added
 * on top of these 62dp rather than taken out of them.
 */
private val NAV_BAR_HEIGHT = 62.dp

/**
 * The bottom nav: one equal cell per tab, icon above a single-line label.
 * The selected cell is marked by primary-coloured ink plus a 3dp primary
 * rule flush at the top of the cell.
 */
@Composable
fun KitNavBar(
    selected: KitTab,
    onSelect: (KitTab) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .tag(NAV_BAR_TAG),
    ) {
        KitHairline()
        // Top alignment keeps every cell's 3dp rule against the top edge of the row.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .height(NAV_BAR_HEIGHT),
            verticalAlignment = Alignment.Top,
        ) {
            // Cells follow the enum's declaration order. Because selected is a non-null KitTab
            // compared by equality, exactly one cell is marked selected.
            KitTab.entries.forEach { tab ->
                NavItem(tab, selected = tab == selected, onClick = { onSelect(tab) })
            }
        }
    }
}

/**
 * NavItem is a RowScope extension so it can use weight(1f), which splits the row equally; for
 * example, four tabs across 360dp get 90dp each.
 */
@Composable
private fun RowScope.NavItem(
    tab: KitTab,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Animates between primary and onBackground whenever selected flips. The same animated colour
    // tints both icon and label, so they change together.
    val ink by animateColorAsState(
        targetValue = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onBackground,
        label = "nav-ink",
    )
    val label = stringResource(tab.labelRes)
    // remember keeps one MutableInteractionSource across recompositions so ripple state survives.
    // Role.Tab together with selected exposes the selection state to accessibility services.
    Column(
        modifier = Modifier
            .weight(1f)
            .selectable(
                selected = selected,
                role = Role.Tab,
                interactionSource = remember { MutableInteractionSource() },
                indication = ripple(bounded = true),
                onClick = onClick,
            )
            .tag(tab.tag),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The rule flush at the top of the cell. Always laid out
        // (transparent when inactive) so the cells stay uniform.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(3.dp)
                .background(if (selected) MaterialTheme.colorScheme.primary else Color.Transparent),
        )
        // Takes the height left under the 3dp rule (62 − 3 = 59dp) and centres the icon and label
        // within it.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The description is null because the label text in the same selectable cell already
            // names the tab.
            Icon(
                imageVector = tab.icon,
                contentDescription = null,
                tint = ink,
                modifier = Modifier.size(24.dp),
            )
            // A single line with an ellipsis stops long labels from overflowing the fixed-height
            // cell; the 2dp side padding keeps text off the cell edges.
            Text(
                text = label,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 2.dp, top = 3.dp, end = 2.dp),
                color = ink,
                fontSize = 12.sp,
                // Bold while selected, Medium otherwise.
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                textAlign = TextAlign.Center,
                lineHeight = 13.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
