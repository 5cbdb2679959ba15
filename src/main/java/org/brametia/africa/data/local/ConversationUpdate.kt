package org.brametia.africa.data.local

/**
 * The subset of a conversation the server owns.
 * Nullable fields may be absent from an update.
 */
data class ConversationUpdate(
    val id: String,
    val kind: String,
    val title: String?,
    val serverUnread: Int,
    val unreadAsOf: Long,
    val lastMessagePreview: String?,
    val lastMessageAt: Long?,
    val counterparty: Counterparty?,
) {
    /**
     * Every field may be null, so an update can carry only part of the counterparty.
     */
    data class Counterparty(val id: String?, val displayName: String?, val avatarMediaId: String?)
}
