/*
 * Builds themed Compose controls: a flat floating action button, a circular icon button, a
 * snackbar, an animated capsule toggle, and two chip selectors that share one private chip
 * renderer. None of them keeps its own checked or selected value; the caller passes the current
 * value in and gets changes through a callback, and the control only changes once it is recomposed
 * with the new value. Colors come from MaterialTheme's color scheme and Kit.colors, and sizes and
 * shapes come from KitShape, KitSize, KitRadius and KitSpace. Wherever an optional tag is
 * accepted, the tag modifier is applied only when the tag is non-null.
 */
package org.brametia.africa.ui.kit

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ═══════════════════════════════════════════════════════════
//  FAB, circle button, snackbar, toggle, chips, chips wrap.
// ═══════════════════════════════════════════════════════════

@Composable
fun KitFab(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tag: String? = null,
) {
    // The elevation is zero for the default, pressed, focused and hovered states, so the button
    // shows no shadow in any of them.
    FloatingActionButton(
        onClick = onClick,
        shape = KitShape.card,
        containerColor = MaterialTheme.colorScheme.primary,
        contentColor = MaterialTheme.colorScheme.onPrimary,
        elevation = FloatingActionButtonDefaults.elevation(0.dp, 0.dp, 0.dp, 0.dp),
        modifier = modifier
            .size(KitSize.fab)
            .let { if (tag != null) it.tag(tag) else it },
    ) {
        // The label is used only as the icon's content description, so accessibility services can
        // announce the button even though no text is drawn.
        Icon(
            imageVector = icon,
            contentDescription = label,
            modifier = Modifier.size(24.dp),
        )
    }
}

@Composable
fun KitCircleButton(
    icon: ImageVector,
    label: String,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    gesture: Modifier = Modifier,
    primary: Boolean = false,
    enabled: Boolean = true,
    tag: String? = null,
) {
    val background = if (primary) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surface
    val tint = if (primary) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onBackground
    // The clip comes before the background and clickable, so the fill and the press ripple stay
    // inside the circle. The gesture modifier is added after any click handling, which lets a
    // caller attach other pointer input even when onClick is null.
    Box(
        modifier = modifier
            .minimumInteractiveComponentSize()
            .size(KitSize.circle)
            .clip(CircleShape)
            .background(if (enabled) background else MaterialTheme.colorScheme.surface, CircleShape)
            .let { if (onClick != null) it.clickable(enabled = enabled, onClick = onClick) else it }
            .then(gesture)
            .let { if (tag != null) it.tag(tag) else it },
        contentAlignment = Alignment.Center,
    ) {
        // When the button is disabled, the primary fill and tint are replaced by surface and
        // inkFaint. Clicks are also switched off through clickable(enabled = false).
        Icon(
            imageVector = icon,
            contentDescription = label,
            modifier = Modifier.size(20.dp),
            tint = if (enabled) tint else Kit.colors.inkFaint,
        )
    }
}

/**
 * Only the 12dp outer padding and the KitShape.tile corners are set here; everything else comes
 * from the Material3 Snackbar defaults and the data.
 */
@Composable
fun KitSnackbar(data: SnackbarData, modifier: Modifier = Modifier) {
    Snackbar(
        snackbarData = data,
        modifier = modifier.padding(12.dp),
        shape = KitShape.tile,
    )
}

/** Capsule toggle switch — the thumb is a dot that grows and slides when checked. */
@Composable
fun KitToggle(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    tag: String? = null,
) {
    // The track is 48 by 28dp, and the thumb is centred vertically by CenterStart. When unchecked,
    // a 14dp dot sits at x = 5, leaving 5dp on the left. When checked, a 21dp dot sits at x = 22
    // and its right edge is at 43, so the margin on the right is also 5dp.
    val thumb by animateDpAsState(if (checked) 21.dp else 14.dp, label = "thumb")
    val shift by animateDpAsState(if (checked) 22.dp else 5.dp, label = "shift")
    // When checked, the track fades to transparent, so only the primary border and thumb are seen.
    val track by animateColorAsState(
        if (checked) Color.Transparent else MaterialTheme.colorScheme.surface,
        label = "track",
    )
    // A tap only reports !checked to the caller. When disabled, the toggle is not clickable but
    // looks the same as when enabled.
    Box(
        modifier = modifier
            .width(48.dp)
            .height(28.dp)
            .clip(RoundedCornerShape(KitRadius.capsule))
            .background(track, RoundedCornerShape(KitRadius.capsule))
            .border(
                BorderStroke(2.dp, if (checked) MaterialTheme.colorScheme.primary else Kit.colors.lineStrong),
                RoundedCornerShape(KitRadius.capsule),
            )
            .let { if (enabled) it.clickable(onClick = { onCheckedChange(!checked) }) else it }
            .let { if (tag != null) it.tag(tag) else it },
        contentAlignment = Alignment.CenterStart,
    ) {
        // The offset is applied before the size, so the animated shift moves the dot sideways
        // while it grows or shrinks.
        Box(
            modifier = Modifier
                .offset(x = shift)
                .size(thumb)
                .background(
                    if (checked) MaterialTheme.colorScheme.primary else Kit.colors.inkFaint,
                    CircleShape,
                ),
        )
    }
}

/** Selectable capsule row. Selected = accent fill, unselected = outlined. */
@Composable
fun KitChips(
    options: List<String>,
    selected: String?,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
    tagPrefix: String? = null,
) {
    // This is a single Row and does not wrap, unlike KitChipsWrap.
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(KitSpace.gap), verticalAlignment = Alignment.Top) {
        // A chip is selected by string equality, so a null selected value highlights no chip. Each
        // tag is the prefix plus the lowercased option; for example, "sort" and "Newest" give
        // "sort-newest".
        options.forEach { option ->
            val isSelected = option == selected
            KitChip(
                label = option,
                selected = isSelected,
                onClick = { onSelect(option) },
                tag = tagPrefix?.let { "$it-${option.lowercase()}" },
            )
        }
    }
}

/** Wrapping capsule row. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun KitChipsWrap(
    options: List<KitChipOption>,
    selectedKey: String,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
    tagPrefix: String? = null,
) {
    // FlowRow moves chips to a new line when they run out of width, with the same gap between
    // lines as between chips.
    FlowRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(KitSpace.gap),
        verticalArrangement = Arrangement.spacedBy(KitSpace.gap),
    ) {
        // Selection and the callback use opt.value while opt.label is displayed. The tag uses the
        // value as it is, without lowercasing.
        options.forEach { opt ->
            KitChip(
                label = opt.label,
                selected = opt.value == selectedKey,
                onClick = { onSelect(opt.value) },
                tag = tagPrefix?.let { "$it-${opt.value}" },
            )
        }
    }
}

/**
 * Selected chips have a primary fill and border with onPrimary text; unselected chips are
 * transparent with a Kit.colors.line border. The padding comes last, so it lies inside the
 * clickable area and the border, and the whole padded capsule responds to a tap.
 */
@Composable
private fun KitChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    tag: String?,
) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(KitRadius.capsule))
            .background(if (selected) MaterialTheme.colorScheme.primary else Color.Transparent, KitShape.capsule)
            .border(
                BorderStroke(1.dp, if (selected) MaterialTheme.colorScheme.primary else Kit.colors.line),
                KitShape.capsule,
            )
            .clickable(onClick = onClick)
            .let { if (tag != null) it.tag(tag) else it }
            .padding(horizontal = 16.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text = label,
            color = if (selected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onBackground,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
