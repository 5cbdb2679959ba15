/*
 * Defines the kit's light and dark palettes, exposes the active one through a static composition
 * local that falls back to dark, and offers a card-background modifier that reads that local at
 * each place it is used.
 */
package org.brametia.africa.ui.kit

import androidx.compose.foundation.background
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape

/** The kit's own base palettes. */
val LightKitColors = KitColors(
    Color(0xFF52525B),
    Color(0xFF8A8A8F),
    Color(0xFFC4C4C8),
    Color(0xFFE4E4E7),
    Color(0xFFC9CACE),
    Color(0xFFC25A00),
    Color(0xFFE9E9EC),
    Color(0xFFFFFFFF),
    Color(0xFFF6F6F7),
    Color(0xFF0E9F6E),
    Color(0xFFDC2626),
    Color(0xFFB4700B),
    Color(0xFFFAFAFB),
)

val DarkKitColors = KitColors(
    Color(0xFFB2B2B2),
    Color(0xFF808080),
    Color(0xFF2D2D2D),
    Color(0xFF333333),
    Color(0xFF5D5D5D),
    Color(0xFFFF7A00),
    Color(0xFF252525),
    Color(0xFF1A1A1A),
    Color(0xFF0E0E0E),
    Color(0xFF3FFFAE),
    Color(0xFFFF4A56),
    Color(0xFFFFB020),
    Color(0xFFFAFAFB),
)

/** Kit palette for the current composition; defaults to the dark palette. */
val LocalKitColors: ProvidableCompositionLocal<KitColors> = staticCompositionLocalOf { DarkKitColors }

/** A surface slab: card fill in the given shape. */
fun Modifier.kitCard(shape: Shape = KitShape.card): Modifier = composed {
    // Read inside composed, so each use site gets the nearest provided palette, or DarkKitColors
    // when none is provided.
    val colors = LocalKitColors.current
    background(colors.card, shape)
}
