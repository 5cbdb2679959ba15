package org.brametia.africa.data.local

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface ConversationDao {
    /**
     * The list, newest activity first. Unread counts the held messages from others above the read
     * mark; a thread holding no message here falls back to the server's count.
     */
    @Query(
        "SELECT c.*, " +
            "CASE WHEN EXISTS(SELECT 1 FROM message m WHERE m.conversationId = c.id) " +
            "THEN (SELECT COUNT(*) FROM message m WHERE m.conversationId = c.id AND m.senderId != :meId AND m.seq > c.lastReadSeq) " +
            "ELSE c.serverUnread END AS unreadCount, " +
            "MAX(COALESCE(c.lastMessageAt, 0), COALESCE((SELECT MAX(m.createdAtClient) FROM message m WHERE m.conversationId = c.id), 0)) AS sortAt, " +
            "(SELECT m.kind FROM message m WHERE m.conversationId = c.id ORDER BY m.createdAtClient DESC LIMIT 1) AS newestKind, " +
            "(SELECT m.body FROM message m WHERE m.conversationId = c.id ORDER BY m.createdAtClient DESC LIMIT 1) AS newestBody " +
            "FROM conversation c ORDER BY sortAt DESC",
    )
    fun observeRows(meId: String): Flow<List<ConversationRow>>

    @Query("SELECT * FROM conversation WHERE id = :id")
    suspend fun byId(id: String): ConversationEntity?

    @Query("SELECT * FROM conversation")
    suspend fun all(): List<ConversationEntity>

    @Query("SELECT id FROM conversation")
    suspend fun ids(): List<String>

    @Upsert
    suspend fun upsert(rows: List<ConversationEntity>)

    @Upsert
    suspend fun upsert(row: ConversationEntity)

    /** Moves the mark only when [seq] is exactly the next one: with 10, 11 moves it and 13 does not. */
    @Query("UPDATE conversation SET maxSeqSeen = :seq WHERE id = :conversationId AND maxSeqSeen = :seq - 1")
    suspend fun advanceMaxSeqSeenIfNext(conversationId: String, seq: Long)

    @Query("UPDATE conversation SET maxSeqSeen = MAX(maxSeqSeen, :seq) WHERE id = :conversationId")
    suspend fun advanceMaxSeqSeen(conversationId: String, seq: Long)

    @Query("UPDATE conversation SET lastReadSeq = MAX(lastReadSeq, :seq) WHERE id = :conversationId")
    suspend fun advanceLastReadSeq(conversationId: String, seq: Long)
}
