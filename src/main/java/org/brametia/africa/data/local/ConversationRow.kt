package org.brametia.africa.data.local

import androidx.room.Embedded

/** One row of the list: the thread plus the derived essentials the screen needs. */
data class ConversationRow(
    @Embedded val conversation: ConversationEntity,
    val unreadCount: Int,
    /** The ordering key the query sorts by. */
    val sortAt: Long,
    /**
     * What the newest message was, so the preview can describe a photo or an IOU.
     * Room converts it through [Converters]. Null when the thread has no messages here.
     */
    val newestKind: MessageKind?,
    val newestBody: String?,
) {
    /**
     * Shortcuts into the embedded conversation, so callers can read a row's identity without
     * reaching through it.
     */
    val id get() = conversation.id
    val counterpartyId get() = conversation.counterpartyId
    val counterpartyAvatarId get() = conversation.counterpartyAvatarId
}
