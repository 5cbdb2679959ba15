/*
 * Room queries over the message table that back a thread view and an outgoing send queue. Writers
 * add messages, due selects queued or failed ones whose nextAttemptAt has passed, and
 * markAttemptFailed or markSent records each try's result.
 */
package org.brametia.africa.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface MessageDao {
    @Query("SELECT * FROM message WHERE conversationId = :conversationId ORDER BY createdAtClient ASC")
    fun observeThread(conversationId: String): Flow<List<MessageEntity>>

    @Query("SELECT * FROM message WHERE localId = :id")
    suspend fun byId(id: String): MessageEntity?

    @Upsert
    suspend fun upsert(message: MessageEntity)

    /**
     * Rows with an existing key are skipped and reported as -1 in the returned ids, leaving the
     * stored row intact.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertIgnore(messages: List<MessageEntity>): List<Long>

    @Query(
        "SELECT * FROM message WHERE sendState IN ('QUEUED', 'FAILED') AND nextAttemptAt <= :now",
    )
    suspend fun due(now: Long): List<MessageEntity>

    /**
     * sendAttempts rises by one inside the SQL, so the row need not be read first.
     */
    @Query("UPDATE message SET sendState = :state, sendAttempts = sendAttempts + 1, nextAttemptAt = :nextAttemptAt, lastError = :error WHERE localId = :id")
    suspend fun markAttemptFailed(id: String, state: SendState, nextAttemptAt: Long, error: String?)

    /**
     * Leaves sendAttempts and nextAttemptAt as they are.
     */
    @Query("UPDATE message SET sendState = :state, seq = :seq, createdAtServer = :createdAtServer, lastError = NULL WHERE localId = :id")
    suspend fun markSent(id: String, state: SendState, seq: Long, createdAtServer: Long)

    @Query("UPDATE message SET mediaId = :mediaId WHERE localId = :id")
    suspend fun setMediaId(id: String, mediaId: String)

    /** Replaces a message's meta without touching the rest of its row. */
    @Query("UPDATE message SET meta = :meta WHERE localId = :id")
    suspend fun setMeta(id: String, meta: String)

    @Query("SELECT * FROM message WHERE sendState != 'SENT' ORDER BY createdAtClient ASC")
    suspend fun allPending(): List<MessageEntity>

    @Query("SELECT COUNT(*) FROM message WHERE sendState != 'SENT'")
    fun observePendingCount(): Flow<Int>

    /**
     * Yields 0, not null, when no message in the thread has a seq.
     */
    @Query("SELECT COALESCE(MAX(seq), 0) FROM message WHERE conversationId = :conversationId")
    suspend fun maxSeq(conversationId: String): Long

    /** Keeps [keep] newest by client time. */
    @Query(
        "DELETE FROM message WHERE conversationId = :conversationId AND localId NOT IN " +
            "(SELECT localId FROM message WHERE conversationId = :conversationId " +
            "ORDER BY createdAtClient DESC LIMIT :keep)",
    )
    /**
     * With 60 messages in the thread and keep = 50, the 10 with the oldest createdAtClient are
     * deleted.
     */
    suspend fun trim(conversationId: String, keep: Int)
}
