/*
 * Holds thirteen palette colors as one immutable value and derives a card gradient from two.
 */
package org.brametia.africa.ui.kit

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

@Immutable
data class KitColors(
    val inkMuted: Color,
    val inkFaint: Color,
    val inkDisabled: Color,
    val line: Color,
    val lineStrong: Color,
    val accentInk: Color,
    val surfaceHi: Color,
    val cardTop: Color,
    val cardBottom: Color,
    val positive: Color,
    val failed: Color,
    val warning: Color,
    val tile: Color,
)
{
    /**
     * A fresh gradient is built on each read, running from cardTop down to cardBottom.
     */
    val card: Brush
        get() = Brush.verticalGradient(listOf(cardTop, cardBottom))
}
