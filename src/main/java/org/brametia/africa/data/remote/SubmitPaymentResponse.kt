/*
 * Serializable pair of a payment and a message, encoded as one object with fields named payment
 * and message.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class SubmitPaymentResponse(
    val payment: PaymentResponse,
    val message: MessageResponse,
)
