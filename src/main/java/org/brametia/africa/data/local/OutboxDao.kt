/*
 * Room queries over the outbox table: actions are inserted, due QUEUED rows are fetched by
 * nextAttemptAt, failures are rescheduled, and rows are deleted by id; queued read markers for one
 * conversation can be pruned except one.
 */
package org.brametia.africa.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface OutboxDao {
    @Query("SELECT * FROM outbox WHERE id = :id")
    suspend fun byId(id: String): OutboxEntity?

    @Query("SELECT * FROM outbox")
    suspend fun all(): List<OutboxEntity>

    /** Live count of pending actions. */
    @Query("SELECT COUNT(*) FROM outbox WHERE state = 'QUEUED'")
    fun observePendingCount(): Flow<Int>

    /** Pending actions ready to be attempted at [now]. */
    @Query("SELECT * FROM outbox WHERE state = 'QUEUED' AND nextAttemptAt <= :now")
    suspend fun due(now: Long): List<OutboxEntity>

    /**
     * A QUEUED row with the default nextAttemptAt of 0 is returned by due for any non-negative
     * now.
     */
    @Insert
    suspend fun insert(action: OutboxEntity)

    /**
     * Increments attemptCount in SQL, so callers need not read the row first.
     */
    @Query("UPDATE outbox SET state = :state, attemptCount = attemptCount + 1, nextAttemptAt = :nextAttemptAt, lastError = :error WHERE id = :id")
    suspend fun markAttemptFailed(id: String, state: SendState, nextAttemptAt: Long, error: String?)

    @Query("DELETE FROM outbox WHERE id = :id")
    suspend fun delete(id: String)

    /** Drops queued read markers for a conversation, except [exceptId]. */
    @Query(
        "DELETE FROM outbox WHERE kind = 'read' AND state = 'QUEUED' AND id != :exceptId " +
            "AND payload LIKE '%\"conversationId\":\"' || :conversationId || '\"%'",
    )
    /**
     * Matches by a substring of the JSON payload, e.g. "conversationId":"c1" for c1.
     */
    suspend fun clearQueuedReads(conversationId: String, exceptId: String)
}
