/*
 * Pairs each avatar size with its box dimension, glyph dimension and text size.
 */
package org.brametia.africa.ui.kit

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

enum class KitAvatarSize(val box: Dp, val glyph: Dp, val text: Int)
{
    Small(KitSize.avatarSmall, 16.dp, 12),
    Normal(KitSize.avatar, 20.dp, 15),
    Big(KitSize.avatarBig, 32.dp, 26),
}
