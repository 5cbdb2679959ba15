/*
 * Carries a decoded points summary from the remote payload.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An absent spent field decodes as an empty list, and the rate card arrives under rate_card.
 */
@Serializable
data class PointsResponse(
    val balance: Int,
    val pending: Int,
    val earned: List<EarnedRowResponse>,
    val spent: List<SpentRowResponse> = emptyList(),
    @SerialName("rate_card") val rateCard: List<RateCardRowResponse>,
)
