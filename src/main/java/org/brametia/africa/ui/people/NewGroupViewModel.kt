package org.brametia.africa.ui.people

import android.content.res.Resources
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.brametia.africa.core.DeviceContact
import org.brametia.africa.core.Outcome
import org.brametia.africa.data.local.ConversationEntity
import org.brametia.africa.data.repo.PeopleRepository

/**
 * State of new-group creation, hoisted out of the screen so it survives
 * configuration changes.
 *
 * Only the handles of the contacts passed in are sent to resolve them
 * (PeopleRepository.lookup); the group is then created from the chosen
 * members (PeopleRepository.createGroup).
 */
class NewGroupViewModel(
    private val people: PeopleRepository,
    private val res: Resources,
    private val region: String? = null,
) : ViewModel() {
    private val _state = MutableStateFlow(NewGroupUiState())
    val state: StateFlow<NewGroupUiState> = _state.asStateFlow()

    /**
     * The conversation just created, waiting to be opened. One-shot delivery,
     * in a field rather than an event: delivered twice it would navigate
     * twice, so the UI consumes it (consumeCreated).
     */
    private val _created = MutableStateFlow<ConversationEntity?>(null)
    val created: StateFlow<ConversationEntity?> = _created.asStateFlow()

    /** Take note of the name typed, as is. */
    fun onName(value: String) = _state.update { it.copy(name = value) }

    /** Select or remove someone from the group by their handle. */
    fun toggle(person: Person) =
        _state.update { s ->
            s.copy(
                picked =
                    if (person.handle in s.picked) s.picked - person.handle else s.picked + person.handle,
            )
        }

    /** Resolve the contacts returned by the platform picker. */
    fun lookupContacts(contacts: List<DeviceContact>) {
        // An empty pick makes no call and leaves candidates and picked as they are.
        if (contacts.isEmpty()) {
            // Nothing to look up: just mark the search as done.
            _state.update { it.copy(searched = true) }
            return
        }
        // Device names by handle, attached to the resolved people.
        val namesByHandle = contacts.associateBy { it.handle }
        viewModelScope.launch {
            _state.update { it.copy(busy = true) }
            // An Ok result replaces the candidates wholesale, but picked is not pruned: handles
            // from an earlier lookup stay in picked and simply drop out of chosen. Refused keeps
            // the old candidates; Unreachable leaves searched unchanged.
            when (val found = people.lookup(contacts.map { it.handle }, region)) {
                is Outcome.Ok ->
                    _state.update { s ->
                        s.copy(
                            candidates =
                                found.value
                                    .map { candidate ->
                                        candidate.toPerson(res, namesByHandle[candidate.handle]?.name)
                                    }.filter { it.onApp || it.invitable },
                            busy = false,
                            searched = true,
                            unreachable = false,
                        )
                    }
                is Outcome.Refused -> _state.update { it.copy(busy = false, searched = true) }
                is Outcome.Unreachable -> _state.update { it.copy(busy = false, unreachable = true) }
            }
        }
    }

    /**
     * Start group creation. [ConversationEntity] lands in [created].
     *
     * Chosen members on the app are sent by user id, along with their names.
     * A failed creation keeps the selection and sets unreachable, so the user
     * can try again.
     */
    fun create() {
        val snapshot = _state.value
        // A second tap while a creation is busy, or with no on-app member chosen, stops here.
        if (!snapshot.canCreate) return
        viewModelScope.launch {
            // Busy is set from the snapshot, the same state the guard checked.
            _state.value = snapshot.copy(busy = true)
            // Every chosenOnApp member has a userId, so mapNotNull drops nothing. memberIds and
            // memberNames therefore keep the same length and order. The raw name is sent, not
            // effectiveName.
            val result =
                people.createGroup(
                    title = snapshot.name,
                    memberIds = snapshot.chosenOnApp.mapNotNull { it.userId },
                    memberNames = snapshot.chosenOnApp.map { it.name },
                )
            // Any non-Ok result, Refused included, sets unreachable; Ok clears it. Name and picked
            // are untouched either way, so a retry sends the same selection.
            _state.update { it.copy(busy = false, unreachable = result !is Outcome.Ok) }
            // Set after busy is cleared, so the UI never navigates while the state still shows
            // busy.
            if (result is Outcome.Ok) _created.value = result.value
        }
    }

    /** Take note that the created conversation has been handled. */
    fun consumeCreated() {
        // Without clearing, a collector that restarts (for example after rotation) would see the
        // same conversation and open it again.
        _created.value = null
    }
}
