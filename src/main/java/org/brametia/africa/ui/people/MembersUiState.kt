package org.brametia.africa.ui.people

/**
 * State of the group Members sheet: the current roster and the contacts
 * that can still be added to the group.
 */
data class MembersUiState(
    val roster: List<Person> = emptyList(),
    val addable: List<Person> = emptyList(),
    val busy: Boolean = false,
    /** A roster has been read at least once. */
    val loaded: Boolean = false,
    /**
     * The server could not be reached — the sheet must say it cannot show
     * the list rather than show it as empty.
     */
    val unreachable: Boolean = false,
)
