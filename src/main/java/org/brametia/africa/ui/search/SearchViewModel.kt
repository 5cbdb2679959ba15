package org.brametia.africa.ui.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.brametia.africa.core.Outcome
import org.brametia.africa.data.remote.SearchHitResponse
import org.brametia.africa.data.repo.PeopleRepository

class SearchViewModel(
    private val people: PeopleRepository,
    /** Who is asking. The local titles are read for this person's id;
     *  a missing id reads as the empty id. */
    private val meId: () -> String? = { null },
) : ViewModel() {

    private companion object {
        /** How long the query box must settle before a search is sent. */
        const val DEBOUNCE_MS = 300L
    }

    private val _state = MutableStateFlow(SearchUiState())
    val state: StateFlow<SearchUiState> = _state.asStateFlow()

    /** The locally kept conversation titles, keyed by conversation id. */
    val localTitles: StateFlow<Map<String, String>> = people.observeLocalTitles(meId() ?: "").stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        emptyMap(),
    )

    /**
     * The room's shown name for a match: the locally kept title, else the
     * non-blank title the hit came with, else null.
     */
    fun titleFor(hit: SearchHitResponse): String? =
        localTitles.value[hit.conversationId] ?: hit.conversationTitle?.takeIf { it.isNotBlank() }

    // Holds the pending debounce-and-search job so a newer query can cancel it.
    private var inFlight: Job? = null

    fun onQuery(value: String) {
        _state.value = _state.value.copy(query = value)
        // A question already in the air is superseded, not queued behind.
        inFlight?.cancel()
        // The search uses the trimmed text, but the field keeps what was typed. Whitespace alone
        // counts as empty.
        val q = value.trim()
        if (q.isEmpty()) {
            // Clearing drops the hits and answered, so the screen shows 'not asked' rather than
            // 'no matches'.
            _state.value = _state.value.copy(results = emptyList(), busy = false, answered = false, unreachable = false)
            return
        }
        inFlight = viewModelScope.launch {
            // The next keystroke cancels this wait, so only a query left unchanged for 300 ms
            // reaches the server.
            delay(DEBOUNCE_MS)
            _state.value = _state.value.copy(busy = true, unreachable = false)
            // Unreachable leaves the earlier results and answered flag as they were. Only Ok and
            // Refused replace them.
            when (val out = people.search(q)) {
                is Outcome.Ok -> _state.value = _state.value.copy(
                    results = out.value, busy = false, answered = true,
                )
                // A refused search is shown as answered with no matches.
                is Outcome.Refused -> _state.value = _state.value.copy(
                    results = emptyList(), busy = false, answered = true,
                )
                is Outcome.Unreachable -> _state.value = _state.value.copy(
                    busy = false, unreachable = true,
                )
            }
        }
    }
}
