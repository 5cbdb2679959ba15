package org.brametia.africa.ui.you

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.brametia.africa.data.repo.ActionRepository
import org.brametia.africa.data.repo.PeopleRepository

/**
 * Reports the behaviour of a specific person, chosen from the people you have conversations with.
 */
class ReportViewModel(
    private val people: PeopleRepository,
    private val actions: ActionRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(ReportUiState())
    val state: StateFlow<ReportUiState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            val list = people.knownCounterparties().map {
                ReportCandidate(it.userId, it.name, it.conversationId)
            }
            // Copies the current state at assignment time rather than the one at launch, so a
            // reason or selection made while the list loads is kept.
            _state.value = _state.value.copy(people = list)
        }
    }

    fun onReason(reason: ReportReason) {
        _state.value = _state.value.copy(reason = reason)
    }

    /** Selecting the already selected person clears the selection. */
    fun onPerson(userId: String) {
        _state.value = _state.value.copy(
            selected = if (_state.value.selected == userId) null else userId,
        )
    }

    /** Sends the report once both a reason and a person are chosen. */
    fun send() {
        val st = _state.value
        val reason = st.reason ?: return
        // A selection matching no loaded person, or no selection at all, sends nothing.
        val person = st.people.firstOrNull { it.userId == st.selected } ?: return
        viewModelScope.launch {
            // A blank conversation id is sent as null, so the report then names no conversation.
            actions.report(
                userId = person.userId,
                reason = reason.wire,
                conversationId = person.conversationId.takeIf { it.isNotBlank() },
            )
            // Marked sent once the report is queued, as the sent screen then clears this view model.
            _state.value = st.copy(sent = true)
        }
    }
}
