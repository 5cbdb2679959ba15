package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Response to a payment preparation request. */
@Serializable
data class PreparePaymentResponse(
    val payment: PaymentResponse,
    @SerialName("op_id") val opId: String? = null,
    @SerialName("signing_payload") val signingPayload: String? = null,
)
