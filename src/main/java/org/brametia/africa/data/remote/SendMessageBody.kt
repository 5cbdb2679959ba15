/*
 * Serializable message payload whose properties map to snake_case JSON keys through SerialName.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only clientMessageId lacks a default; kind starts as text and the rest as null.
 */
@Serializable
data class SendMessageBody(
    @SerialName("client_message_id") val clientMessageId: String,
    val kind: String = "text",
    val body: String? = null,
    @SerialName("media_id") val mediaId: String? = null,
    @SerialName("created_at_client") val createdAtClient: String? = null,
)
