package org.brametia.africa.ui.kit

/** test-tags for chrome the shell composables own. */
object KitTags {
    /**
     * Kept const so tests and the shell share one literal string.
     */
    const val BACK = "app-bar-back"
}
