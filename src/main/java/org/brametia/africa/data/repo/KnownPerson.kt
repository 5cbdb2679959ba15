package org.brametia.africa.data.repo

/**
 * A person known from a conversation, with the 1:1 conversation they were seen in.
 */
data class KnownPerson(
    val userId: String,
    /** Display name; null when not yet known. */
    val name: String?,
    val conversationId: String,
)
