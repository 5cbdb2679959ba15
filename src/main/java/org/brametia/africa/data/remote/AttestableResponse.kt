/*
 * Deserializes an attestation progress record in which the count of attestations comes with a
 * required total.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An absent completes_at becomes null, and an absent attestations_required becomes 3.
 */
@Serializable
data class AttestableResponse(
    val id: String,
    @SerialName("completes_at") val completesAt: String? = null,
    val attestations: Int,
    @SerialName("attestations_required") val attestationsRequired: Int = 3,
)
