package org.brametia.africa.ui.people

/** Test tags for the group-creation flow. */
object NewGroupTags {
    const val NAME = "newgroup-name"
    const val IMPORT = "newgroup-import"
    const val CREATE = "newgroup-create"
    const val EMPTY = "newgroup-empty"

    /**
     * The handle follows the prefix directly, unlike the Members sheet's member-add- tags.
     */
    fun candidate(handle: String): String = "newgroup-$handle"
}
