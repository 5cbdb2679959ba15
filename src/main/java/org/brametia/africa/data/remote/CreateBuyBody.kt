/*
 * Serializable request body carrying a client order id, country and amount as strings.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * If not given, amountIn is "usd" and provider is null.
 */
@Serializable
data class CreateBuyBody(
    @SerialName("client_order_id") val clientOrderId: String,
    val country: String,
    val amount: String,
    @SerialName("amount_in") val amountIn: String = "usd",
    val provider: String? = null,
)
