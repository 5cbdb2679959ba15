/*
 * Each tab pairs a key, a string-resource label and a KitIcons icon; its tag derives from the key.
 */
package org.brametia.africa.ui.kit

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.vector.ImageVector
import org.brametia.africa.R

/**
 * The bottom-bar tabs. Keys are stable identifiers; labels are translatable
 * display text.
 */
enum class KitTab(
    val key: String,
    @StringRes val labelRes: Int,
    val icon: ImageVector,
) {
    Chats("chats",    R.string.nav_tab_chats,    KitIcons.chat),
    Balance("balance", R.string.nav_tab_balance, KitIcons.wallet),
    Points("points",  R.string.nav_tab_points,   KitIcons.star),
    You("you",        R.string.nav_tab_you,      KitIcons.person),
    ;

    /**
     * Chats yields "nav-chats", so renaming a key also changes its tag.
     */
    val tag: String get() = "nav-$key"
}
