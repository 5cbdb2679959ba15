package org.brametia.africa.data.repo

/**
 * Metadata about one conversation: its name and, for a direct chat, its
 * counterparty.
 */
data class ConversationBrief(
    val name: String,
    /** The counterparty for a direct chat; null for a group. */
    val counterpartyId: String? = null,
    val isGroup: Boolean = false,
)
