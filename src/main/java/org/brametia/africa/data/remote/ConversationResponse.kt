package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A conversation as the server lists it; unread_as_of is the seq the unread count was taken at. */
@Serializable
data class ConversationResponse(
    val id: String,
    val kind: String,
    val title: String? = null,
    @SerialName("unread_count") val unreadCount: Int = 0,
    @SerialName("unread_as_of") val unreadAsOf: Long = 0,
    @SerialName("last_message_preview") val lastMessagePreview: String? = null,
    @SerialName("last_message_at") val lastMessageAt: String? = null,
    val counterparty: PublicProfileResponse? = null,
    @SerialName("last_seq") val lastSeq: Long = 0,
)
