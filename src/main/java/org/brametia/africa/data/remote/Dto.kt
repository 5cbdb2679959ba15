package org.brametia.africa.data.remote

import android.content.res.Resources
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import org.brametia.africa.R
import org.brametia.africa.core.isoToEpochMillisOrNull
import org.brametia.africa.data.local.MessageEntity
import org.brametia.africa.data.local.MessageKind
import org.brametia.africa.data.local.SendState

/**
 * This is a resource id, not text; resolve it through Resources.getString.
 */
val UNNAMED_PERSON: Int = R.string.core_unnamed_person

/** Resolves a public profile's display name, falling back to the localized
 *  unnamed-person string when the backend didn't return one or it is blank. */
fun PublicProfileResponse.name(res: Resources): String =
    displayName?.takeIf { it.isNotBlank() } ?: res.getString(UNNAMED_PERSON)

/** Materialize a server-confirmed message as an entity, at the server's time, or the local time it lands here without one. */
fun MessageResponse.toEntity(receivedAtMillis: Long): MessageEntity = MessageEntity(
    id = id,
    conversationId = conversationId,
    senderId = senderId,
    clientMessageId = clientMessageId,
    kind = runCatching { MessageKind.valueOf(kind.uppercase()) }.getOrDefault(MessageKind.TEXT),
    body = body,
    meta = meta?.toString(),
    mediaId = mediaIdFromMeta(),
    createdAtClient = isoToEpochMillisOrNull(createdAt) ?: receivedAtMillis,
    createdAtServer = isoToEpochMillisOrNull(createdAt),
    seq = seq,
    state = SendState.SENT,
)

/**
 * Returns null when meta is absent or not a JSON object, or when media_id is missing, not a
 * primitive, JSON null or blank.
 */
fun MessageResponse.mediaIdFromMeta(): String? {
    val obj = meta as? JsonObject ?: return null
    // A numeric media_id comes back as its digits in string form.
    return (obj["media_id"] as? JsonPrimitive)?.contentOrNull?.takeIf { it.isNotBlank() }
}
