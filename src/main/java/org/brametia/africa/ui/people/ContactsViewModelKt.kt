@file:JvmName("ContactsViewModelKt")

package org.brametia.africa.ui.people

import android.content.res.Resources
import org.brametia.africa.data.remote.MatchResponse
import org.brametia.africa.data.remote.UNNAMED_PERSON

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
