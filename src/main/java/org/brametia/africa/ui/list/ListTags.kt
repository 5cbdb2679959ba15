package org.brametia.africa.ui.list

/**
 * Stable `testTag` constants for the conversations list. Tests drive the list through these
 * instead of matching displayed copy, so i18n stays safe. Per-row tags take a stable id.
 */
public object ListTags {
    /**
     * Each value must stay unique on the list screen, or a tag lookup can match more than one
     * node.
     */
    const val LIST: String = "chat-list"
    const val EMPTY: String = "list-empty"
    const val NEW: String = "list-new" // FAB — "new chat"
    const val SEARCH: String = "list-search"
    const val CLAIMS: String = "list-claims" // Planned-sends section
    const val PENDING: String = "list-pending" // Pending-sends status chip (list header)

    /** Per-claim row tag. */
    public fun claim(claimId: String): String = "list-claim-$claimId"
}
