/*
 * Holds the Members sheet state for one conversation in a StateFlow and loads the roster on
 * creation and after each add. Roster results leave out the current user (meId). Contact lookups
 * fill the addable list. pruneAddable runs after each roster or addable update, so anyone whose
 * userId is already in the roster drops out. All work runs in viewModelScope coroutines, and each
 * step replaces the state with a copy.
 */
package org.brametia.africa.ui.people

import android.content.res.Resources
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.brametia.africa.core.DeviceContact
import org.brametia.africa.core.Outcome
import org.brametia.africa.data.remote.PublicProfileResponse
import org.brametia.africa.data.remote.name
import org.brametia.africa.data.repo.PeopleRepository

class MembersViewModel(
    private val conversationId: String,
    private val people: PeopleRepository,
    private val res: Resources,
    private val meId: String = "",
    private val region: String? = null,
) : ViewModel() {

    /**
     * Every update replaces the whole value with a copy, so collectors of state see complete
     * snapshots.
     */
    private val _state = MutableStateFlow(MembersUiState())
    val state: StateFlow<MembersUiState> = _state.asStateFlow()

    init {
        // Loads the roster as soon as the view model exists, so the sheet need not call refresh
        // first.
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            _state.value = _state.value.copy(busy = true)
            // Refused counts as a read but empty roster: loaded becomes true and unreachable
            // false, so the sheet shows it as empty; only Unreachable sets unreachable. Both
            // failure branches also clear addable. The id != meId filter keeps the current user
            // out of the roster.
            _state.value = when (val out = people.members(conversationId)) {
                is Outcome.Ok -> _state.value.copy(
                    roster = out.value.filter { it.id != meId }.map { it.toPerson(res) },
                    busy = false,
                    loaded = true,
                    unreachable = false,
                )
                is Outcome.Refused -> _state.value.copy(
                    roster = emptyList(),
                    addable = emptyList(),
                    busy = false,
                    loaded = true,
                    unreachable = false,
                )
                // an unreachable roster is not an empty group
                is Outcome.Unreachable -> _state.value.copy(
                    roster = emptyList(),
                    addable = emptyList(),
                    busy = false,
                    loaded = true,
                    unreachable = true,
                )
            }
            // Runs after the roster changes so that contacts who are now members leave the addable
            // list.
            pruneAddable()
        }
    }

    /** Resolve device contacts to people who can be added to the group. */
    fun lookupContacts(contacts: List<DeviceContact>) {
        // An empty contact list sends no lookup and leaves addable unchanged.
        if (contacts.isEmpty()) return
        // Lets each lookup result take its device contact's name; for duplicate handles,
        // associateBy keeps the last contact.
        val byHandle = contacts.associateBy { it.handle }
        viewModelScope.launch {
            when (val out = people.lookup(contacts.map { it.handle }, region)) {
                is Outcome.Ok -> {
                    // Replaces addable wholesale, keeping only people who are on the app or can be
                    // invited.
                    _state.value = _state.value.copy(
                        addable = out.value
                            .map { it.toPerson(res, byHandle[it.handle]?.name) }
                            .filter { it.onApp || it.invitable },
                    )
                    // Lookup results may include current members, so they are removed here.
                    pruneAddable()
                }
                // on failure the addable list is left as it is
                is Outcome.Refused -> Unit
                is Outcome.Unreachable -> Unit
            }
        }
    }

    private fun pruneAddable() {
        // Roster entries with a null userId are skipped; for example, roster userIds {a, b} and
        // addable userIds {a, c} leave only c.
        val inGroup = _state.value.roster.mapNotNull { it.userId }.toSet()
        _state.value = _state.value.copy(addable = _state.value.addable.filter { it.userId !in inGroup })
    }

    fun add(person: Person) {
        // A person without a userId cannot be added; the call returns without touching state.
        val userId = person.userId ?: return
        viewModelScope.launch {
            _state.value = _state.value.copy(busy = true)
            // On Ok the returned list becomes the new roster. Refused only clears busy and keeps
            // the old roster. Unreachable keeps the roster and sets unreachable. loaded is not
            // changed here.
            _state.value = when (val out = people.addMember(conversationId, userId)) {
                is Outcome.Ok -> _state.value.copy(
                    busy = false,
                    roster = out.value.filter { it.id != meId }.map { it.toPerson(res) },
                    unreachable = false,
                )
                is Outcome.Refused -> _state.value.copy(busy = false)
                is Outcome.Unreachable -> _state.value.copy(busy = false, unreachable = true)
            }
            pruneAddable()
        }
    }
}

/**
 * Uses the profile's name resolved with res and passes id as both of the following Person
 * arguments.
 */
fun PublicProfileResponse.toPerson(res: Resources): Person =
    Person(name(res), id, id)
