package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** A server-confirmed message; meta is kind-specific (media_id, amount, decimals, settlement). */
@Serializable
data class MessageResponse(
    val id: String,
    @SerialName("conversation_id") val conversationId: String,
    @SerialName("sender_id") val senderId: String,
    @SerialName("client_message_id") val clientMessageId: String,
    val kind: String,
    val body: String? = null,
    val meta: JsonElement? = null,
    @SerialName("created_at") val createdAt: String,
    val seq: Long,
)
