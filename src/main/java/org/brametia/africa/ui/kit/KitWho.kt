package org.brametia.africa.ui.kit

/**
 * Who an app bar talks to: a name with an optional subtitle, click action
 * and test tag.
 */
data class KitWho(
    val name: String,
    val subtitle: String? = null,
    val onClick: (() -> Unit)? = null,
    val tag: String? = null,
)
