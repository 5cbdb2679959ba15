package org.brametia.africa.data.local

/**
 * A persisted chat message.
 *
 * - [clientMessageId] : client-generated key for the message.
 * - [meta]            : kind-specific payload.
 * - [seq]             : sequence number; null until assigned.
 */
data class MessageEntity(
    val id: String,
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
    val state: SendState,
    val attemptCount: Int = 0,
    val nextAttemptAt: Long = 0,
    val lastError: String? = null,
)
