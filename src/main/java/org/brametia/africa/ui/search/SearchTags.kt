package org.brametia.africa.ui.search

/** Stable test tags for the search screen. */
object SearchTags {
    const val QUERY = "search-query"
    const val RESULTS = "search-results"
    const val EMPTY = "search-empty"
    const val NONE = "search-none"
    const val UNREACHABLE = "search-unreachable"
    /**
     * One tag per hit, so tests can pick out a given message's row.
     */
    fun hit(messageId: String) = "search-hit-$messageId"
}
