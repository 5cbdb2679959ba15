package org.brametia.africa.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A non-message client action awaiting send.
 *
 * - [kind]/[payload]  : see [KIND_DEVICE], [KIND_REPORT], [KIND_BLOCK].
 * - [idempotencyKey]  : supplied on every replay.
 * - [attemptCount]/[nextAttemptAt] : replay bookkeeping.
 */
@Entity(tableName = "outbox")
data class OutboxEntity(
    @PrimaryKey val id: String,
    val kind: String,
    val payload: String,
    val idempotencyKey: String,
    val state: SendState,
    val attemptCount: Int = 0,
    val nextAttemptAt: Long = 0,
    val lastError: String? = null,
)
