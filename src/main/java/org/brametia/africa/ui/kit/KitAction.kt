package org.brametia.africa.ui.kit

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

/** One action. [tag] and [menu] may be left out. */
data class KitAction(
    val icon: ImageVector,
    val label: String,
    val onClick: () -> Unit,
    val tag: String? = null,
    val menu: (@Composable () -> Unit)? = null,
)
