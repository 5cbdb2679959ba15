package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A payment in a conversation; amount is in base units, as a string. */
@Serializable
data class PaymentResponse(
    val id: String,
    @SerialName("conversation_id") val conversationId: String,
    @SerialName("message_id") val messageId: String? = null,
    @SerialName("sender_id") val senderId: String,
    val amount: String,
    val decimals: Int,
    val status: String,
    @SerialName("created_at") val createdAt: String,
    @SerialName("confirmed_at") val confirmedAt: String? = null,
)
