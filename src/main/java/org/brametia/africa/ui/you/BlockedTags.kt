package org.brametia.africa.ui.you

/**
 * Tag values are matched as exact strings; renaming one breaks lookups.
 */
object BlockedTags {
    const val LIST = "blocked-list"
    const val EMPTY = "blocked-empty"

    /** Shown when the list couldn't be loaded. */
    const val UNAVAILABLE = "blocked-unavailable"

    /** Prefix of the unblock tag on each blocked person's row. */
    const val UNBLOCK_PREFIX = "blocked-unblock-"
}
