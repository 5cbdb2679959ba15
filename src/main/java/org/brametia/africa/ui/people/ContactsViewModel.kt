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
import org.brametia.africa.data.remote.MatchResponse
import org.brametia.africa.data.remote.UNNAMED_PERSON
import org.brametia.africa.data.repo.PeopleRepository

/**
 * State for the People screen: looks up device contacts and typed handles
 * through [PeopleRepository] and opens direct conversations.
 */
class ContactsViewModel(
    private val people: PeopleRepository,
    private val res: Resources,
    private val region: String? = null,
    private val myPhone: String? = null,
) : ViewModel() {

    private val _state = MutableStateFlow(ContactsUiState())
    val state: StateFlow<ContactsUiState> = _state.asStateFlow()

    private val _opened = MutableStateFlow<ConversationEntity?>(null)
    val opened: StateFlow<ConversationEntity?> = _opened.asStateFlow()

    /** The search field changed; clears what the last typed lookup left behind. */
    fun onTyped(value: String) = _state.update {
        it.copy(
            typed = value, refusal = null, unreadable = emptyList(),
            isSelf = false,
        )
    }

    /**
     * Look up the handle in the field. Handles that are too short are
     * ignored, and the user's own number is flagged instead of sent.
     */
    fun find() {
        val handle = _state.value.typed.trim()
        // Too short leaves the state unchanged and shows nothing.
        if (handle.length < MIN_HANDLE_LENGTH) return
        // Checked before any network call, so the user's own number is never sent.
        if (myPhone != null && sameHandle(handle, myPhone)) {
            _state.update {
                it.copy(
                    refusal = null, unreadable = emptyList(),
                    isSelf = true,
                )
            }
            return
        }
        // A typed handle has no saved name, so the server's name or the fallback is used.
        lookup(listOf(DeviceContact(name = "", handle = handle)), fromTyped = true)
    }

    /** Contacts to look up. Empty means there is nobody to look up. */
    fun lookupContacts(contacts: List<DeviceContact>) {
        // No request is made and the screen shows that there is nobody to look up.
        if (contacts.isEmpty()) {
            _state.update {
                it.copy(searched = true, addressBookEmpty = true)
            }
            return
        }
        lookup(contacts, fromTyped = false)
    }

    private fun lookup(contacts: List<DeviceContact>, fromTyped: Boolean) {
        // With duplicate handles the last contact's name is kept. Server rows find their local
        // name by handle through this map.
        val byHandle = contacts.associateBy { it.handle }
        viewModelScope.launch {
            // A typed lookup clears the previous typed result and shows busy. A contact lookup
            // touches neither, so it can run alongside a typed one.
            _state.update { it.searching(fromTyped) }

            when (val out = people.lookup(contacts.map { it.handle }, region)) {
                is Outcome.Ok -> {
                    val rows = out.value
                        .map { contact -> contact.toPerson(res, byHandle[contact.handle]?.name) }
                        .filterNot { myPhone != null && sameHandle(it.handle, myPhone) }

                    _state.update { previous ->
                        // Typed handles that are neither on the app nor invitable.
                        val nobody = if (fromTyped) {
                            // Only a typed lookup replaces this list. A contact lookup keeps
                            // whatever the last typed lookup left.
                            rows.filter { !it.onApp && !it.invitable }.map { it.handle }
                        } else {
                            previous.unreadable
                        }

                        // Rows are merged into earlier results rather than replacing them, so
                        // repeated lookups accumulate.
                        previous.finished(fromTyped).copy(
                            onApp = previous.onApp.merge(rows.filter { it.onApp }),
                            notHere = previous.notHere.merge(
                                rows.filter { !it.onApp && it.invitable },
                            ),
                            searched = true,
                            addressBookEmpty = false,
                            unreadable = nobody,
                            syncFailed = false,
                        )
                    }
                }
                is Outcome.Refused -> _state.update {
                    val done = it.finished(fromTyped)
                    // A refusal of a typed search shows its code by the field. A refused contact
                    // lookup marks the whole screen blocked.
                    if (fromTyped) done.copy(refusal = out.code) else done.copy(syncFailed = true)
                }
                is Outcome.Unreachable -> _state.update {
                    it.finished(fromTyped).copy(unreachable = true)
                }
            }
        }
    }

    /** State as a lookup begins. */
    private fun ContactsUiState.searching(fromTyped: Boolean) =
        if (fromTyped) copy(busy = true, unreachable = false,
            refusal = null, unreadable = emptyList(), isSelf = false)
        else copy(unreachable = false, syncFailed = false)

    /**
     * Only typed lookups set busy, so only they clear it.
     */
    private fun ContactsUiState.finished(fromTyped: Boolean) =
        if (fromTyped) copy(busy = false) else this

    /** Keeps the order they arrived in, answer replaces answer. */
    private fun List<Person>.merge(incoming: List<Person>): List<Person> =
        (this + incoming).associateBy { it.handle }.values.toList()

    /** Opens a direct conversation with a person who is on the app. */
    fun open(person: Person) {
        // Without a user id there is nothing to open, so the tap does nothing.
        val userId = person.userId ?: return
        viewModelScope.launch {
            _state.update {
                it.copy(busy = true)
            }
            when (val out = people.openDirect(userId)) {
                is Outcome.Ok -> {
                    _state.update {
                        it.copy(busy = false)
                    }
                    // This stays set until consumeOpened, and a collector that starts later still
                    // receives it.
                    _opened.value = out.value
                }
                else -> _state.update {
                    it.copy(busy = false, unreachable = true)
                }
            }
        }
    }

    /**
     * Clearing it lets the same conversation be emitted again, since a StateFlow skips a value
     * equal to the current one.
     */
    fun consumeOpened() { _opened.value = null }
}

/** Shortest handle that is looked up. */
const val MIN_HANDLE_LENGTH = 4


/** A name the user kept wins; one they never saved yields to the server's. */
fun MatchResponse.toPerson(res: Resources, localName: String?): Person {
    // A saved name that is only the handle itself counts as never saved.
    val kept = localName?.takeIf { it.isNotBlank() && !sameHandle(it, handle) }
    val name = kept ?: displayName?.takeIf { it.isNotBlank() }
        ?: res.getString(UNNAMED_PERSON)

    // named is false only when the fallback string was used.
    return Person(
        name = name,
        handle = handle,
        userId = userId,
        invitable = invitable,
        named = kept != null || displayName?.isNotBlank() == true,
    )
}

/** True when two handles are equal ignoring case, or are the same phone number. */
fun sameHandle(a: String, b: String): Boolean {
    val left = a.trim()
    val right = b.trim()
    // Handles that are not numbers match only ignoring case.
    if (left.equals(right, ignoreCase = true)) return true

    return samePhone(left, right)
}

/**
 * True when two phone numbers are the same number, written differently.
 *
 * Only digits are compared. Numbers match when all their digits agree, or
 * when both have at least nine digits and their last nine or ten agree, so
 * country and trunk prefixes do not matter.
 */
fun samePhone(a: String, b: String): Boolean {
    val digitsA = a.filter(Char::isDigit)
    val digitsB = b.filter(Char::isDigit)
    // Text without digits never matches as a phone number.
    if (digitsA.isEmpty() || digitsB.isEmpty()) return false
    if (digitsA == digitsB) return true

    // "+254 712 345 678" and "712345678" give covered 9 and the same last nine digits, so they
    // match. Below nine digits only identical digits match.
    val covered = minOf(digitsA.length, digitsB.length, 10)
    return covered >= 9 && digitsA.takeLast(9) == digitsB.takeLast(9)
}
