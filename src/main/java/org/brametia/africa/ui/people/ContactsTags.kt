package org.brametia.africa.ui.people

/**
 * Test tags for the contacts screen's elements.
 */
object ContactsTags {
    /**
     * Each value must stay distinct, or two elements would share one tag and a lookup by that tag
     * would match both.
     */
    const val EMPTY = "contacts-empty"
    const val HANDLE = "contacts-handle"
    const val FIND = "contacts-find"
    const val IMPORT = "contacts-import"
    const val NOT_HERE = "contacts-not-here"

    // Start a group.
    const val NEW_GROUP = "contacts-new-group"

    // The refusals.
    const val REFUSAL = "contacts-refusal"
    const val SELF = "contacts-self"
    const val UNREACHABLE = "contacts-unreachable"
    const val UNREADABLE = "contacts-unreadable"

    // The operator's own book could not be synced.
    const val SYNC_FAILED = "contacts-sync-failed"

    // Where "this number is on the app" is said.
    const val ON_APP = "contacts-on-app"

    // Keyed by the person's handle.
    fun person(handle: String): String = "contact-$handle"
}
