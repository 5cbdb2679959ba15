package org.brametia.africa.data.sync

import java.io.IOException
import java.time.Instant
import kotlin.math.min
import kotlin.math.pow
import kotlin.random.Random
import kotlinx.serialization.SerializationException
import org.brametia.africa.core.isoToEpochMillisOrNull
import org.brametia.africa.data.local.MessageEntity
import org.brametia.africa.data.local.MessageKind
import org.brametia.africa.data.local.MessageStore
import org.brametia.africa.data.local.SendState
import org.brametia.africa.data.remote.AfricaApi
import org.brametia.africa.data.remote.SendMessageBody
import org.brametia.africa.media.MediaUploader
import org.brametia.africa.media.UploadOutcome

/**
 * Delivers the queued messages, uploading a photo or voice note first. The retry rules are
 * [ActionDrain]'s: a call that never reached the server, a 408, 429 or 5xx backs off and is
 * tried again; any other 4xx is final. Every attempt reuses the message's client id as its
 * idempotency key.
 */
class OutboxDrain(
    private val store: MessageStore,
    private val api: AfricaApi,
    private val upload: MediaUploader,
    private val now: () -> Long = System::currentTimeMillis,
    private val random: Random = Random.Default,
) {
    /** One pass over the due messages. */
    suspend fun drain(): ActionDrain.Result {
        var delivered = 0
        var failed = 0
        var requeued = 0
        for (row in store.dueMessages(now())) {
            when (attempt(row)) {
                SendState.SENT -> delivered++
                SendState.FAILED_PERMANENT -> failed++
                else -> requeued++
            }
        }
        return ActionDrain.Result(delivered, failed, requeued)
    }

    private suspend fun attempt(row: MessageEntity): SendState {
        var mediaId = row.mediaId
        if ((row.kind == MessageKind.IMAGE || row.kind == MessageKind.VOICE) && mediaId == null) {
            val path = row.mediaLocalPath ?: return fail(row, "no media")
            when (val up = upload.upload(path, row.kind.name.lowercase(), row.mediaDurationMs)) {
                is UploadOutcome.Stored -> mediaId = up.mediaId.also { store.recordUpload(row.id, it) }
                UploadOutcome.Refused -> return fail(row, "upload refused")
                UploadOutcome.Failed -> return requeue(row, "upload failed")
            }
        }
        val body = SendMessageBody(
            clientMessageId = row.clientMessageId,
            kind = row.kind.name.lowercase(),
            body = row.body,
            mediaId = mediaId,
            createdAtClient = Instant.ofEpochMilli(row.createdAtClient).toString(),
        )
        val response = try {
            api.sendMessage(row.conversationId, body, idempotencyKey = row.clientMessageId)
        } catch (e: IOException) {
            return requeue(row, e::class.java.simpleName)
        } catch (e: SerializationException) {
            return requeue(row, e::class.java.simpleName)
        }
        val sent = response.body()
        val code = response.code()
        return when {
            response.isSuccessful && sent != null -> {
                store.recordSent(row.id, row.conversationId, sent.seq, isoToEpochMillisOrNull(sent.createdAt) ?: now())
                SendState.SENT
            }
            code in 400..499 && code != 408 && code != 429 -> fail(row, "HTTP $code")
            else -> requeue(row, "HTTP $code")
        }
    }

    private suspend fun fail(row: MessageEntity, error: String): SendState {
        store.recordAttemptFailed(row.id, SendState.FAILED_PERMANENT, 0L, error)
        return SendState.FAILED_PERMANENT
    }

    private suspend fun requeue(row: MessageEntity, error: String): SendState {
        store.recordAttemptFailed(row.id, SendState.QUEUED, now() + backoffMillis(row.attemptCount + 1), error)
        return SendState.QUEUED
    }

    /** Doubling from 2 s up to 5 min, with +0–25% jitter, as [ActionDrain.backoffMillis]. */
    private fun backoffMillis(attempt: Int): Long {
        val base = min(2_000L * 2.0.pow(attempt - 1), 300_000.0).toLong()
        return base + random.nextLong(base / 4 + 1)
    }
}
