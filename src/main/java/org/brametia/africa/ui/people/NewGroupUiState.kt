package org.brametia.africa.ui.people

import android.content.res.Resources
import org.brametia.africa.data.repo.PeopleRepository

/**
 * UI state of new-group creation, held by NewGroupViewModel. [picked] holds
 * phone handles, not names.
 */
data class NewGroupUiState(
    /** Group name exactly as typed; empty means a fallback from chosen members. */
    val name: String = "",
    /** People resolved against our directory. */
    val candidates: List<Person> = emptyList(),
    /** Phone handles chosen for the group. */
    val picked: Set<String> = emptySet(),
    val busy: Boolean = false,
    val searched: Boolean = false,
    val unreachable: Boolean = false,
) {
    /** Chosen candidates, in candidate order. */
    val chosen: List<Person>
        get() = candidates.filter { it.handle in picked }

    /** Chosen members with an account on the app — those who can be in the group. */
    val chosenOnApp: List<Person>
        get() = chosen.filter { it.onApp }

    /** The group needs at least one other member, and no call in flight. */
    val canCreate: Boolean
        get() = chosenOnApp.isNotEmpty() && !busy

    /**
     * @param res device translations, for the fallback title only.
     */
    fun effectiveName(res: Resources): String =
        name.trim().ifEmpty {
            // Reached only when the trimmed name is empty, so a name of spaces also gets the
            // fallback. The title is built from members on the app only; chosen people without an
            // account are left out.
            PeopleRepository.fallbackGroupTitle(res, chosenOnApp.map { it.name })
        }
}
