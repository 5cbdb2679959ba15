package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Request body for reporting a user. `reason`, `conversation_id` and
 * `message_seq` are optional and left out of the payload when null. */
@Serializable
data class ReportBody(
    @SerialName("user_id") val userId: String,
    val reason: String? = null,
    @SerialName("conversation_id") val conversationId: String? = null,
    // The seq of the message the report is about, when known.
    @SerialName("message_seq") val messageSeq: Long? = null,
)
