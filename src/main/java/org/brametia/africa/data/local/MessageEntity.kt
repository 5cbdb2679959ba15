package org.brametia.africa.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A persisted chat message.
 *
 * - [clientMessageId] : client-generated key for the message.
 * - [meta]            : kind-specific payload.
 * - [seq]             : sequence number; null until assigned.
 */
@Entity(tableName = "message", indices = [Index(value = ["clientMessageId"], unique = true)])
data class MessageEntity(
    @PrimaryKey @ColumnInfo(name = "localId") val id: String,
    val conversationId: String,
    val senderId: String,
    val clientMessageId: String,
    val kind: MessageKind,
    val body: String?,
    val meta: String?,
    val mediaLocalPath: String? = null,
    val mediaRemoteUrl: String? = null,
    val mediaId: String? = null,
    val mediaDurationMs: Int? = null,
    val mediaContentType: String? = null,
    val createdAtClient: Long,
    val createdAtServer: Long? = null,
    val seq: Long? = null,
    @ColumnInfo(name = "sendState") val state: SendState,
    @ColumnInfo(name = "sendAttempts") val attemptCount: Int = 0,
    val nextAttemptAt: Long = 0,
    val lastError: String? = null,
)
