package org.brametia.africa.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A cached conversation: what the server says about it, plus the local marks.
 *
 * - [kind]        : [CONVERSATION_GROUP] or a direct thread.
 * - [lastReadSeq] : the newest seq read here; never moves backward.
 * - [maxSeqSeen]  : the highest seq consumed without a gap; sync fetches above it.
 */
@Entity(tableName = "conversation")
data class ConversationEntity(
    @PrimaryKey val id: String,
    val kind: String,
    val title: String?,
    val counterpartyId: String? = null,
    val counterpartyName: String? = null,
    val counterpartyAvatarId: String? = null,
    val lastReadSeq: Long = 0,
    val serverUnread: Int = 0,
    val unreadAsOf: Long = 0,
    val lastMessagePreview: String? = null,
    val lastMessageAt: Long? = null,
    val maxSeqSeen: Long = 0,
)
