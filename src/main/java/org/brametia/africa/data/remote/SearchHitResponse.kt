package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// A single message hit from a search. `conversationTitle` is optional and defaults to null.
@Serializable
data class SearchHitResponse(
    @SerialName("conversation_id") val conversationId: String,
    @SerialName("conversation_kind") val conversationKind: String,
    @SerialName("conversation_title") val conversationTitle: String? = null,
    @SerialName("message_id") val messageId: String,
    @SerialName("sender_id") val senderId: String,
    val seq: Long,
    val body: String,
    @SerialName("created_at") val createdAt: String,
)
