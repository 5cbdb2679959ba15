/*
 * Spacing values in dp; `tight` and `row` are both 12.dp.
 */
package org.brametia.africa.ui.kit

import androidx.compose.ui.unit.dp

/** The spacing scale. */
object KitSpace {
    val gutter = 16.dp

    val block = 24.dp

    val tight = 12.dp

    val row = 12.dp

    val gap = 8.dp
}
