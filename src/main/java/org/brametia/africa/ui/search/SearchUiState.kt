package org.brametia.africa.ui.search

import org.brametia.africa.data.remote.SearchHitResponse

/**
 * An empty result with answered false means 'not asked'. Unreachable is cleared each time a new
 * search is sent.
 */
data class SearchUiState(
    /** The raw text in the query field — what the question is right now. */
    val query: String = "",
    /** The hits returned for that question. */
    val results: List<SearchHitResponse> = emptyList(),
    /** A question is out and we are waiting for its answer. */
    val busy: Boolean = false,
    /** A question has been answered, so an empty list means 'no matches', not 'not asked'. */
    val answered: Boolean = false,
    /** The search could not reach the server; kept apart from 'no matches'. */
    val unreachable: Boolean = false,
)
