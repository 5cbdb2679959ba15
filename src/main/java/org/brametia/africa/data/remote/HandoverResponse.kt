/*
 * Describes a handover record decoded from JSON by kotlinx.serialization, with snake_case keys
 * mapped to camelCase properties.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys take the defaults shown, such as null, 0, 3 or false; id, role, path, status and
 * createdAt have no default, so decoding fails when any is missing.
 */
@Serializable
data class HandoverResponse(
    val id: String,
    val role: String,
    val path: String,
    val status: String,
    @SerialName("completes_at") val completesAt: String? = null,
    @SerialName("window_elapsed") val windowElapsed: Boolean = false,
    val attestations: Int = 0,
    @SerialName("attestations_required") val attestationsRequired: Int = 3,
    @SerialName("old_number_verified") val oldNumberVerified: Boolean = false,
    @SerialName("outbound_frozen") val outboundFrozen: Boolean = false,
    @SerialName("created_at") val createdAt: String,
)
