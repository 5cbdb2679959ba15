package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request body for preparing a sell order.
 *
 * `amountIn` defaults to "usd"; `provider` and `destination` are optional.
 */
@Serializable
data class PrepareSellBody(
    @SerialName("client_order_id") val clientOrderId: String,
    val country: String,
    val amount: String,
    @SerialName("amount_in") val amountIn: String = "usd",
    val provider: String? = null,
    val destination: String? = null,
)
