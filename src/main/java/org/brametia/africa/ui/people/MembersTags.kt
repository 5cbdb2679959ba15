/*
 * Test tag constants and per-member tag builders for the group Members sheet, formed by prefixing
 * each user id or handle.
 */
package org.brametia.africa.ui.people

/** Test tags for the group Members sheet. */
object MembersTags {
    const val ROSTER = "members-roster"
    const val EMPTY = "members-empty"
    const val UNREACHABLE = "members-unreachable"
    const val ADD = "members-add"

    fun member(userId: String): String = "member-$userId"
    fun addable(handle: String): String = "member-add-$handle"
}
