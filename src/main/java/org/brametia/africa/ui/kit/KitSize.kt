/*
 * Fixed dp sizes for touch targets, rows, avatars and controls. Some values repeat: `button` and
 * `field` are both 52.dp, and `appBar` and `fab` are both 56.dp.
 */
package org.brametia.africa.ui.kit

import androidx.compose.ui.unit.dp

/** Fixed sizes that recur. */
object KitSize {
    val touch = 48.dp

    val chatRow = 72.dp

    val txRow = 64.dp

    val settingsRow = 60.dp

    val avatar = 40.dp

    val avatarSmall = 32.dp

    val avatarBig = 72.dp

    val appBar = 56.dp

    val fab = 56.dp

    val button = 52.dp

    val field = 52.dp

    val buttonCompact = 36.dp

    val circle = 44.dp
}
