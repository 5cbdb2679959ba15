package org.brametia.africa.data.local

/**
 * A non-message client action awaiting send.
 *
 * - [kind]/[payload]  : see [KIND_DEVICE], [KIND_REPORT], [KIND_BLOCK].
 * - [idempotencyKey]  : supplied on every replay.
 * - [attemptCount]/[nextAttemptAt] : replay bookkeeping.
 */
data class OutboxEntity(
    val id: String,
    val kind: String,
    val payload: String,
    val idempotencyKey: String,
    val state: SendState,
    val attemptCount: Int = 0,
    val nextAttemptAt: Long = 0,
    val lastError: String? = null,
)
