/*
 * Holds one movement record decoded from JSON by kotlinx.serialization, with the snake_case keys
 * mapped to camelCase properties.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails when any field other than occurredAt is absent from the payload.
 */
@Serializable
data class MovementResponse(
    val id: String,
    val rail: String,
    val amount: String,
    val asset: String,
    val decimals: Int,
    @SerialName("from_address") val fromAddress: String,
    // Optional in the payload; null when absent.
    @SerialName("occurred_at") val occurredAt: String? = null,
    @SerialName("recorded_at") val recordedAt: String,
)
