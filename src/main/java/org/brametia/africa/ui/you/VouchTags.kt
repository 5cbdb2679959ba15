package org.brametia.africa.ui.you

/** Test tags for the vouch screen. */
object VouchTags {
    /**
     * LIST and EMPTY also start with ROW_PREFIX, so matching rows by that prefix alone also
     * matches these two tags.
     */
    const val LIST = "vouch-list"

    /** Prefixed onto each row's tag. */
    const val ROW_PREFIX = "vouch-"

    const val EMPTY = "vouch-empty"
}
