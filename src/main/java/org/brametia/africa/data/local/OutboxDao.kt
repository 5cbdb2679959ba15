package org.brametia.africa.data.local

import kotlinx.coroutines.flow.Flow

/**
 * Actions are replayed with each entity's idempotencyKey.
 */
interface OutboxDao {
    suspend fun byId(id: String): OutboxEntity?

    suspend fun all(): List<OutboxEntity>

    /** Live count of pending actions. */
    fun observePendingCount(): Flow<Int>

    /** Pending actions ready to be attempted at [now]. */
    suspend fun due(now: Long): List<OutboxEntity>

    suspend fun insert(action: OutboxEntity)

    /**
     * The caller picks the new state and nextAttemptAt, which due() later checks.
     */
    suspend fun markAttemptFailed(id: String, state: SendState, nextAttemptAt: Long, error: String?)

    suspend fun delete(id: String)

    /** Drops queued read markers for a conversation, except [exceptId]. */
    suspend fun clearQueuedReads(conversationId: String, exceptId: String)
}
