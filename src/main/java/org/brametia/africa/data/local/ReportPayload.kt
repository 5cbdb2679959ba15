/*
 * Serializable value carrying a required user id plus optional reason, conversation id and message
 * sequence, each defaulting to null.
 */
package org.brametia.africa.data.local

import kotlinx.serialization.Serializable

@Serializable
data class ReportPayload(
    val userId: String,
    val reason: String? = null,
    val conversationId: String? = null,
    val messageSeq: Long? = null,
)
