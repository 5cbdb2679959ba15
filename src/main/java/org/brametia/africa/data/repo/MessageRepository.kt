package org.brametia.africa.data.repo

import java.util.UUID
import kotlinx.coroutines.flow.Flow
import org.brametia.africa.data.local.ConversationRow
import org.brametia.africa.data.local.MessageEntity
import org.brametia.africa.data.local.MessageKind
import org.brametia.africa.data.local.MessageStore
import org.brametia.africa.data.local.SendState

// The send path: a send writes the outbox row and fires the drain hook.
class MessageRepository(
    private val store: MessageStore,
    // Hook fired after a send is written to the store.
    private val enqueueDrain: () -> Unit,
    private val meId: () -> String?,
    private val now: () -> Long = System::currentTimeMillis,
    private val newId: () -> String = { UUID.randomUUID().toString() },
) {
    fun observeThread(conversationId: String): Flow<List<MessageEntity>> = store.observeThread(conversationId)

    // "me" is read once per call; an unknown identity queries as "".
    fun observeConversations(): Flow<List<ConversationRow>> = store.observeRows(meId().orEmpty())

    // As with the list, meId is read once at call time, so a later change of identity does not
    // re-query this flow.
    fun observeConversation(conversationId: String): Flow<ConversationRow?> = store.observeRow(meId().orEmpty(), conversationId)

    fun observePendingCount(): Flow<Int> = store.observePendingCount()

    suspend fun send(conversationId: String, senderId: String, body: String, kind: MessageKind = MessageKind.TEXT): MessageEntity =
        queue(conversationId, senderId, kind, body = body)

    // A media/voice send queues a row without a body.
    suspend fun sendMedia(
        conversationId: String,
        senderId: String,
        kind: MessageKind,
        localPath: String,
        contentType: String,
        durationMs: Int? = null,
    ): MessageEntity =
        queue(conversationId, senderId, kind, body = null, mediaLocalPath = localPath, mediaContentType = contentType, durationMs = durationMs)

    // The same generated id serves as both the local id and the client message id.
    private suspend fun queue(
        conversationId: String,
        senderId: String,
        kind: MessageKind,
        body: String?,
        mediaLocalPath: String? = null,
        mediaContentType: String? = null,
        durationMs: Int? = null,
    ): MessageEntity {
        val id = newId()
        val row = MessageEntity(
            id = id, conversationId = conversationId, senderId = senderId, clientMessageId = id,
            kind = kind, body = body, meta = null, mediaId = null,
            mediaLocalPath = mediaLocalPath,
            mediaDurationMs = durationMs, mediaContentType = mediaContentType,
            createdAtClient = now(),
            state = SendState.QUEUED,
        )
        // The row is stored before the drain hook fires, so a drain started by this call always
        // finds the queued row.
        store.queueOutbound(row)
        enqueueDrain()
        // The returned row is the value built here, QUEUED and with no mediaId; later state
        // changes show up only through the observe flows.
        return row
    }

    // Re-arms a row; the drain is enqueued only when the store reports it re-armed.
    suspend fun retry(messageId: String) {
        // When rearm returns false, nothing is enqueued and no error is raised.
        if (store.rearm(messageId)) enqueueDrain()
    }
}
