/*
 * Turns each `KitRadius` value into a `RoundedCornerShape` with all four corners equal.
 */
package org.brametia.africa.ui.kit

import androidx.compose.foundation.shape.RoundedCornerShape

/** Rounded shapes built from [KitRadius]. */
object KitShape {
    val card = RoundedCornerShape(KitRadius.card)
    val row = RoundedCornerShape(KitRadius.row)
    val tile = RoundedCornerShape(KitRadius.tile)
    val capsule = RoundedCornerShape(KitRadius.capsule)
}
