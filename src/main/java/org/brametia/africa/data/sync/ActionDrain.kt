/*
 * Sends a local outbox of queued user actions to the remote API and decides, for each action,
 * whether it is delivered, dropped or rescheduled. drain asks OutboxDao for the actions due at the
 * current clock. attempt decodes each action's JSON payload by its kind, and send maps that
 * payload onto the matching AfricaApi call. The HTTP outcome then deletes the row, marks it
 * permanently failed, or queues it again with a later due time from backoffMillis. The clock,
 * random source and Json instance are constructor parameters, so tests can fix time and jitter.
 */
package org.brametia.africa.data.sync

import java.io.IOException
import kotlin.math.min
import kotlin.math.pow
import kotlin.random.Random
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.brametia.africa.data.local.DevicePayload
import org.brametia.africa.data.local.KIND_BLOCK
import org.brametia.africa.data.local.KIND_DEVICE
import org.brametia.africa.data.local.KIND_READ
import org.brametia.africa.data.local.KIND_REPORT
import org.brametia.africa.data.local.KIND_UNBLOCK
import org.brametia.africa.data.local.OutboxDao
import org.brametia.africa.data.local.OutboxEntity
import org.brametia.africa.data.local.ReadPayload
import org.brametia.africa.data.local.ReportPayload
import org.brametia.africa.data.local.SendState
import org.brametia.africa.data.local.UserPayload
import org.brametia.africa.data.remote.AfricaApi
import org.brametia.africa.data.remote.BlockBody
import org.brametia.africa.data.remote.MarkReadBody
import org.brametia.africa.data.remote.RegisterDeviceBody
import org.brametia.africa.data.remote.ReportBody
import retrofit2.Response

/**
 * Delivers the queued actions: a call that never reached the server backs
 * off and is tried again, and a call the server refused is retried only in
 * the cases [isRetryableRefusal] allows or when the refusal is not a final
 * 4xx.
 */
class ActionDrain(
    private val dao: OutboxDao,
    private val api: AfricaApi,
    private val now: () -> Long = System::currentTimeMillis,
    private val random: Random = Random.Default,
    private val json: Json = Json { ignoreUnknownKeys = true },
) {
    // Counts from a single drain pass. requeued covers both transport errors and refusals that may
    // be retried.
    data class Result(
        val delivered: Int,
        val failedPermanently: Int,
        val requeued: Int,
    )

    /**
     * One pass over the due actions. An action that throws out of delivery
     * stops the pass.
     */
    suspend fun drain(): Result {
        var delivered = 0
        var failed = 0
        var requeued = 0
        /**
         * now() is read once here, so an action that becomes due during the pass waits for the
         * next drain call.
         */
        for (action in dao.due(now())) {
            when (attempt(action)) {
                Outcome.DELIVERED -> delivered++
                Outcome.FAILED_PERMANENT -> failed++
                Outcome.REQUEUED -> requeued++
            }
        }
        return Result(delivered, failed, requeued)
    }

    private enum class Outcome { DELIVERED, FAILED_PERMANENT, REQUEUED }

    private suspend fun attempt(action: OutboxEntity): Outcome {
        val payload = try {
            decode(action)
        } catch (e: SerializationException) {
            // A payload that fails to parse is kept but marked FAILED_PERMANENT with a zero next
            // time, since retrying cannot change the stored JSON.
            dao.markAttemptFailed(action.id, SendState.FAILED_PERMANENT, 0L, "corrupt payload")
            return Outcome.FAILED_PERMANENT
        } ?: run {
            // Unlike a corrupt payload, a row of unknown kind is removed outright, yet it is still
            // counted as a permanent failure.
            dao.delete(action.id) // unknown kind
            return Outcome.FAILED_PERMANENT
        }

        val response = try {
            send(action.kind, payload)
        } catch (e: IOException) {
            requeue(action, e::class.java.simpleName)
            return Outcome.REQUEUED
        } catch (e: SerializationException) {
            // A SerializationException raised while sending is handled like an IOException: the
            // action is queued again with backoff instead of failing for good.
            requeue(action, e::class.java.simpleName)
            return Outcome.REQUEUED
        }

        return when {
            response.isSuccessful -> {
                dao.delete(action.id)
                Outcome.DELIVERED
            }
            // This check must come before the 4xx branch, or a 401 on device registration would be
            // marked permanently failed.
            isRetryableRefusal(action, response.code()) -> {
                requeue(action, "HTTP ${response.code()}")
                Outcome.REQUEUED
            }
            // 408 and 429 are left out so that timeouts and rate limits reach the else branch and
            // retry. Any other non-success code outside 400..499, such as a 5xx, retries as well.
            response.code() in 400..499 && response.code() != 408 && response.code() != 429 -> {
                dao.markAttemptFailed(action.id, SendState.FAILED_PERMANENT, 0L,
                    "HTTP ${response.code()}")
                Outcome.FAILED_PERMANENT
            }
            else -> {
                requeue(action, "HTTP ${response.code()}")
                Outcome.REQUEUED
            }
        }
    }

    private suspend fun requeue(action: OutboxEntity, error: String) {
        dao.markAttemptFailed(
            action.id,
            SendState.QUEUED,
            now() + backoffMillis(action.attemptCount + 1),
            error,
        )
    }

    private fun decode(action: OutboxEntity): Any? = when (action.kind) {
        KIND_DEVICE -> json.decodeFromString(DevicePayload.serializer(), action.payload)
        KIND_REPORT -> json.decodeFromString(ReportPayload.serializer(), action.payload)
        KIND_BLOCK -> json.decodeFromString(UserPayload.serializer(), action.payload)
        KIND_UNBLOCK -> json.decodeFromString(UserPayload.serializer(), action.payload)
        KIND_READ -> json.decodeFromString(ReadPayload.serializer(), action.payload)
        else -> null
    }

    // The casts rely on decode having built the payload type that matches the same kind string.
    private suspend fun send(kind: String, payload: Any): Response<*> = when (kind) {
        KIND_DEVICE -> (payload as DevicePayload).let {
            api.registerDevice(RegisterDeviceBody(it.deviceId, it.pushToken))
        }
        KIND_REPORT -> (payload as ReportPayload).let {
            api.report(ReportBody(it.userId, it.reason, it.conversationId, it.messageSeq))
        }
        KIND_BLOCK -> api.block(BlockBody((payload as UserPayload).userId))
        KIND_UNBLOCK -> api.unblock((payload as UserPayload).userId)
        KIND_READ -> (payload as ReadPayload).let {
            api.markRead(it.conversationId, MarkReadBody(it.seq))
        }
        else -> error("unreachable: decode only returns payloads send understands")
    }

    /**
     * Whether a refusal may be retried rather than being final: only a 401
     * answering a device registration.
     */
    private fun isRetryableRefusal(action: OutboxEntity, code: Int): Boolean =
        code == 401 && action.kind == KIND_DEVICE

    /**
     * Doubling from 2 s up to 5 min, with +0–25% jitter.
     */
    internal fun backoffMillis(attempt: Int): Long {
        // Worked numbers: attempt 3 gives 2000 × 4 = 8000 ms, and attempt 9 gives 512000, capped
        // to 300000.
        val base = min(
            2_000L * 2.0.pow(attempt - 1),
            300_000.0,
        ).toLong()
        // nextLong's bound is exclusive, so the +1 makes base/4 reachable and keeps the bound
        // positive. For base 8000, the jitter is in 0..2000.
        val jitter = random.nextLong(base / 4 + 1)
        return base + jitter
    }
}
