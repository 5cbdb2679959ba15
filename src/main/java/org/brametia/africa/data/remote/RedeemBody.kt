/*
 * Serializes a redemption request to JSON, sending the client id under the key
 * client_redemption_id while the other fields keep their property names.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RedeemBody(
    @SerialName("client_redemption_id") val clientRedemptionId: String,
    val country: String,
    val operator: String,
    val bundle: String,
    val msisdn: String,
)
