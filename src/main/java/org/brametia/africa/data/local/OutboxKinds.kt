package org.brametia.africa.data.local

/** Outbox action kinds; the params live in [OutboxEntity.payload]. */
const val KIND_DEVICE = "device"
/**
 * These strings persist in OutboxEntity.kind, so changing one strands queued actions.
 */
const val KIND_REPORT = "report"
const val KIND_BLOCK = "block"
const val KIND_UNBLOCK = "unblock"

/** Read marker for a conversation, deferred to the queue. */
const val KIND_READ = "read"
