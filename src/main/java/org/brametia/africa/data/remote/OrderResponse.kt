/*
 * Holds one order as decoded from JSON by kotlinx.serialization, with SerialName mapping
 * snake_case keys onto Kotlin properties; amounts and rates stay strings, while the spread arrives
 * as an integer count of basis points.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys for properties without a default must be present or decoding fails; the four nullable
 * properties default to null, so their keys may be left out.
 */
@Serializable
data class OrderResponse(
    val id: String,
    val side: String,
    val status: String,
    val country: String,
    val provider: String,
    @SerialName("provider_name") val providerName: String,
    @SerialName("provider_licence") val providerLicence: String,
    val reference: String? = null,
    val asset: String,
    @SerialName("asset_amount") val assetAmount: String,
    val currency: String,
    @SerialName("local_amount") val localAmount: String,
    @SerialName("market_rate") val marketRate: String,
    @SerialName("provider_spread_bps") val providerSpreadBps: Int,
    @SerialName("effective_rate") val effectiveRate: String,
    val destination: String? = null,
    @SerialName("created_at") val createdAt: String,
    @SerialName("settled_at") val settledAt: String? = null,
    @SerialName("failure_reason") val failureReason: String? = null,
)
