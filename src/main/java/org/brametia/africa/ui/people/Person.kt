package org.brametia.africa.ui.people

/**
 * Person as displayed, ready-made for the UI.
 *
 * @property handle phone handle, sent back to the backend.
 * @property userId present if, and only if, they have an account on the app.
 * @property invitable eligible for an invitation. Kept separate from [onApp]
 *   for the UI: the badge and the action differ.
 * @property named whether [name] is a known name.
 * @property knownName [name] when it is known, else null.
 */
data class Person(
    val name: String,
    val handle: String,
    val userId: String? = null,
    val invitable: Boolean = false,
    val named: Boolean = false,
) {
    /**
     * Derived from userId, so onApp can never disagree with it.
     */
    val onApp: Boolean
        get() = userId != null

    /**
     * Null for a fallback name, so callers can tell a real name apart.
     */
    val knownName: String?
        get() = name.takeIf { named }
}
