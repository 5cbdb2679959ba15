/*
 * Serializable response that pairs an order with optional deposit instructions.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing deposit_instructions field decodes to null.
 */
@Serializable
data class CreateBuyResponse(
    val order: OrderResponse,
    @SerialName("deposit_instructions") val depositInstructions: DepositInstructionsResponse? = null,
)
