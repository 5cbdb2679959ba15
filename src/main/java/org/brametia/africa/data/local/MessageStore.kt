package org.brametia.africa.data.local

import kotlin.math.max
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

/**
 * Room-backed store for messages, conversations, the outbox and the block list:
 * suspend functions for writes and one-shot reads, Flows for observers.
 */
class MessageStore(
    private val db: AfricaDatabase,
    private val messages: MessageDao = db.messages(),
    private val conversations: ConversationDao = db.conversations(),
    private val outbox: OutboxDao = db.outbox(),
    private val blocks: BlockDao = db.blocks(),
) {
    // --- Reads ---

    fun observeThread(conversationId: String): Flow<List<MessageEntity>> =
        messages.observeThread(conversationId)

    fun observeRows(meId: String): Flow<List<ConversationRow>> = conversations.observeRows(meId)

    fun observeRow(meId: String, conversationId: String): Flow<ConversationRow?> =
        observeRows(meId).map { rows -> rows.firstOrNull { it.id == conversationId } }

    fun observePendingCount(): Flow<Int> =
        combine(messages.observePendingCount(), outbox.observePendingCount()) { m, o -> m + o }

    fun observeBlocked(userId: String): Flow<Boolean> = blocks.observeBlocked(userId)

    suspend fun message(id: String): MessageEntity? = messages.byId(id)

    suspend fun dueMessages(now: Long): List<MessageEntity> = messages.due(now)

    suspend fun conversation(id: String): ConversationEntity? = conversations.byId(id)

    suspend fun conversations(): List<ConversationEntity> = conversations.all()

    suspend fun blockedUsers(): List<String> = blocks.all()

    suspend fun highWaterMark(conversationId: String): Long =
        conversations.byId(conversationId)?.maxSeqSeen ?: 0L

    // --- Writes ---

    suspend fun queueOutbound(row: MessageEntity) {
        messages.upsert(row)
    }

    /**
     * Puts a FAILED_PERMANENT message back in the queue for a fresh run.
     * Returns false (no-op) unless the row exists and is FAILED_PERMANENT.
     */
    suspend fun rearm(messageId: String): Boolean {
        val row = messages.byId(messageId) ?: return false
        if (row.state != SendState.FAILED_PERMANENT) return false
        // A next attempt time of 0L makes the row as early as possible, the attempt count starts
        // again from 0, and the null error clears the last failure.
        messages.upsert(row.copy(state = SendState.QUEUED, attemptCount = 0, nextAttemptAt = 0L, lastError = null))
        return true
    }

    suspend fun recordSent(id: String, conversationId: String, seq: Long, createdAtServer: Long) {
        messages.markSent(id, SendState.SENT, seq, createdAtServer)
        // Advances only when seq is exactly the next one. For example, with a mark of 10, seq 11
        // moves it to 11 but seq 13 leaves it at 10.
        conversations.advanceMaxSeqSeenIfNext(conversationId, seq)
    }

    suspend fun recordAttemptFailed(id: String, state: SendState, nextAttemptAt: Long, error: String?) {
        messages.markAttemptFailed(id, state, nextAttemptAt, error)
    }

    suspend fun recordUpload(id: String, mediaId: String) {
        messages.setMediaId(id, mediaId)
    }

    suspend fun recordInbound(conversationId: String, rows: List<MessageEntity>) {
        if (rows.isEmpty()) return
        messages.insertIgnore(rows)
        conversations.advanceMaxSeqSeen(conversationId, rows.mapNotNull { it.seq }.max())
    }

    /**
     * Merges server conversation updates onto the cached rows. maxSeqSeen is
     * kept from the cached row, and lastReadSeq never moves below what is
     * already recorded. Counterparty id and name fall back to the cached values
     * when the update has none; the avatar is taken from the update whenever it
     * carries a counterparty.
     */
    suspend fun recordConversations(updates: List<ConversationUpdate>) {
        // Everything is read once up front so each update merges onto its cached row in memory.
        val known = conversations.all().associateBy { it.id }
        conversations.upsert(
            updates.map { u ->
                val row = known[u.id] ?: ConversationEntity(u.id, u.kind, u.title)
                row.copy(
                    kind = u.kind,
                    title = u.title,
                    lastReadSeq = max(row.lastReadSeq, u.unreadAsOf),
                    serverUnread = u.serverUnread,
                    unreadAsOf = u.unreadAsOf,
                    lastMessagePreview = u.lastMessagePreview,
                    lastMessageAt = u.lastMessageAt,
                    counterpartyId = u.counterparty?.id ?: row.counterpartyId,
                    counterpartyName = u.counterparty?.displayName ?: row.counterpartyName,
                    counterpartyAvatarId = if (u.counterparty != null) u.counterparty.avatarMediaId else row.counterpartyAvatarId,
                )
            },
        )
    }

    /** Upserts a single conversation row. */
    suspend fun recordConversation(row: ConversationEntity) {
        conversations.upsert(row)
    }

    /** Single block-list changes. */
    suspend fun recordBlock(userId: String) {
        blocks.insert(BlockedUserEntity(userId))
    }

    suspend fun recordUnblock(userId: String) {
        blocks.delete(userId)
    }

    /**
     * Converges the cached block list onto a full list from the server: users
     * missing locally are inserted, and locally held users the server no longer
     * lists are removed.
     */
    suspend fun recordBlocks(userIds: List<String>) {
        val server = userIds.toSet()
        val held = blocks.all().toSet()
        // Set differences, so duplicate ids in userIds collapse to one insert.
        server.minus(held).forEach { blocks.insert(BlockedUserEntity(it)) }
        held.minus(server).forEach { blocks.delete(it) }
    }

    /**
     * Durably queues a read receipt if it advances this conversation's read
     * mark, clearing the other queued reads for the conversation. Returns
     * whether it did; never walks the read mark backward.
     */
    suspend fun recordRead(conversationId: String, seq: Long, receipt: OutboxEntity): Boolean {
        val readMark = conversations.byId(conversationId)?.lastReadSeq
        // A null mark means the conversation is not cached yet, so the receipt is still queued. An
        // equal or older seq is a no-op.
        if (readMark != null && readMark >= seq) return false
        // The receipt is inserted before the others are cleared, and its own id is excluded from
        // the clear. That way the newest read is always queued, even if only one step completes.
        outbox.insert(receipt)
        outbox.clearQueuedReads(conversationId, receipt.id)
        conversations.advanceLastReadSeq(conversationId, seq)
        return true
    }

    /**
     * Our own send coming back from the server: the row is upserted, and the
     * conversation's max seq advances only when seq is exactly the next one.
     */
    suspend fun recordAckedMessage(row: MessageEntity, seq: Long) {
        messages.upsert(row)
        conversations.advanceMaxSeqSeenIfNext(row.conversationId, seq)
    }

    /** Stores a settled donation's meta snapshot. */
    suspend fun recordSettlement(messageId: String, meta: String) {
        messages.setMeta(messageId, meta)
    }

    /**
     * Bounds each conversation's local cache to [keep] messages. Only the local
     * copy is trimmed.
     */
    suspend fun trimHistory(keep: Int = HISTORY_PER_THREAD) {
        conversations.ids().forEach { messages.trim(it, keep) }
    }

    companion object {
        const val HISTORY_PER_THREAD = 500
    }
}
