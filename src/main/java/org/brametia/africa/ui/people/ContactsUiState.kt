package org.brametia.africa.ui.people

/**
 * The contacts screen's state, as plain data.
 */
data class ContactsUiState(
    /** The find field's editor text. */
    val typed: String = "",

    /** The handles found on the app. */
    val onApp: List<Person> = emptyList(),

    /** The handles looked up that found nothing. */
    val notHere: List<Person> = emptyList(),

    /** A find is under way. */
    val busy: Boolean = false,

    /** A find has returned at least once. */
    val searched: Boolean = false,

    /** The lookup could not be reached. */
    val unreachable: Boolean = false,

    /** The operator's own book is readable, and empty. */
    val addressBookEmpty: Boolean = false,

    /** A refusal owed at the point of action, if any. */
    val refusal: String? = null,

    /** The handles that would not parse. */
    val unreadable: List<String> = emptyList(),

    /** The entry is the device's own number. */
    val isSelf: Boolean = false,

    /** The operator's own book could not be synced. */
    val syncFailed: Boolean = false,
) {
    /** Whether the find field may be submitted: at least four non-blank characters. */
    val canFind: Boolean get() = typed.trim().length >= MIN_HANDLE_LENGTH
}
