package org.brametia.africa.ui.kit

import androidx.compose.runtime.Composable

/**
 * A thin bundle of the tokens.
 */
object Kit
{
    val colors: KitColors
        // Composable getter reading the nearest provided KitColors, so it works only during
        // composition.
        @Composable
        get() = LocalKitColors.current
}
