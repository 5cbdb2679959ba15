package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// snake_case → camelCase. Decimals are carried as strings.
@Serializable
data class QuoteResponse(
    @SerialName("quote_id") val quoteId: String,
    val country: String,
    val side: String,
    val provider: String,
    @SerialName("provider_name") val providerName: String,
    @SerialName("provider_licence") val providerLicence: String,
    val asset: String,
    val currency: String,
    @SerialName("market_rate") val marketRate: String,
    @SerialName("provider_spread_bps") val providerSpreadBps: Int,
    @SerialName("effective_rate") val effectiveRate: String,
    @SerialName("usd_amount") val usdAmount: String,
    @SerialName("local_amount") val localAmount: String,
    @SerialName("expires_at") val expiresAt: String? = null,
)
