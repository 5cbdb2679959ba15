package org.brametia.africa.data.repo

import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.brametia.africa.data.local.DevicePayload
import org.brametia.africa.data.local.KIND_BLOCK
import org.brametia.africa.data.local.KIND_DEVICE
import org.brametia.africa.data.local.KIND_READ
import org.brametia.africa.data.local.KIND_REPORT
import org.brametia.africa.data.local.KIND_UNBLOCK
import org.brametia.africa.data.local.MessageStore
import org.brametia.africa.data.local.OutboxDao
import org.brametia.africa.data.local.OutboxEntity
import org.brametia.africa.data.local.ReadPayload
import org.brametia.africa.data.local.ReportPayload
import org.brametia.africa.data.local.SendState
import org.brametia.africa.data.local.UserPayload

/**
 * The durable-action layer.
 *
 * User actions (mark read, block, unblock, report, device registration) are recorded locally and
 * written as rows to the [OutboxDao]; the outbox drain is then kicked to deliver them to the server.
 */
class ActionRepository(
    private val store: MessageStore,
    private val outbox: OutboxDao,
    /** Kick the outbox drain. */
    private val enqueueDrain: () -> Unit,
    private val json: Json = Json,
    private val newId: () -> String = { UUID.randomUUID().toString() },
) {
    /**
     * Mark a conversation read up to [seq]. The store decides whether an outbox row was queued; the
     * drain is only kicked when it was.
     */
    suspend fun markRead(conversationId: String, seq: Long) {
        // The row and its id are built before recordRead decides whether to keep it, so an id is
        // spent even when nothing is queued.
        val action = action(
            kind = KIND_READ, payload = json.encodeToString(ReadPayload(conversationId, seq)),
        )
        if (store.recordRead(conversationId, seq, action)) enqueueDrain()
    }

    /** Block a user. The local record goes first, then the action is queued for the server. */
    suspend fun block(userId: String) {
        // If queueing throws, the local block remains recorded without a server action.
        store.recordBlock(userId)
        enqueue(KIND_BLOCK, json.encodeToString(UserPayload(userId)))
    }

    /** Lift a block locally and queue the action for the server. */
    suspend fun unblock(userId: String) {
        store.recordUnblock(userId)
        enqueue(KIND_UNBLOCK, json.encodeToString(UserPayload(userId)))
    }

    /** Whether this account has blocked [userId], read from the local store. */
    fun observeBlocked(userId: String): Flow<Boolean> = store.observeBlocked(userId)

    /**
     * Report someone. The user is also blocked locally before the report is queued. Each report gets
     * its own outbox row.
     */
    suspend fun report(
        userId: String,
        reason: String?,
        conversationId: String? = null,
        messageSeq: Long? = null,
    ) {
        store.recordBlock(userId)
        enqueue(KIND_REPORT, json.encodeToString(ReportPayload(userId, reason, conversationId, messageSeq)))
    }

    /** Register this device's push token with the server. */
    suspend fun registerDevice(deviceId: String, pushToken: String) {
        // No local record is kept, and each call queues another row.
        enqueue(KIND_DEVICE, json.encodeToString(DevicePayload(deviceId, pushToken)))
    }

    // Inserting before kicking lets the drain find the row; if the insert throws, the drain is not
    // kicked.
    private suspend fun enqueue(kind: String, payload: String) {
        outbox.insert(action(kind, payload))
        enqueueDrain()
    }

    /** A queued outbox row whose dedupe key is its own id. */
    private fun action(kind: String, payload: String): OutboxEntity {
        // The dedupe key is this fresh id, so repeated identical actions never collapse into one
        // row.
        val id = newId()
        return OutboxEntity(id = id, kind = kind, payload = payload, idempotencyKey = id, state = SendState.QUEUED)
    }
}
