/*
 * Decodes a response whose challenge_id is required and whose debug_code may be absent, becoming
 * null.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RequestOtpResponse(
    @SerialName("challenge_id") val challengeId: String,
    @SerialName("debug_code") val debugCode: String? = null,
)
