package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Request body for preparing a payment. */
@Serializable
data class PreparePaymentBody(
    @SerialName("conversation_id") val conversationId: String,
    @SerialName("client_message_id") val clientMessageId: String,
    val amount: String,
    val note: String? = null,
    @SerialName("to_user_id") val toUserId: String? = null,
)
