package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Response to a sell-prepare request. Carries the order together with an
 * optional operation id and signing payload. */
@Serializable
data class PrepareSellResponse(
    val order: OrderResponse,
    @SerialName("op_id") val opId: String? = null,
    @SerialName("signing_payload") val signingPayload: String? = null,
)
