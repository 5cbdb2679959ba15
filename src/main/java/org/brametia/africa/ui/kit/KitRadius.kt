package org.brametia.africa.ui.kit

import androidx.compose.ui.unit.dp

/** Corner radii. */
object KitRadius {
    /**
     * card and row share 16dp but stay separate so each can change alone.
     */
    val card = 16.dp

    val row = 16.dp

    val tile = 12.dp

    val bubble = 24.dp

    /** Large enough to round the ends fully. */
    val capsule = 999.dp
}
