package org.brametia.africa.ui.points

import org.brametia.africa.data.remote.AirtimeBundleResponse
import org.brametia.africa.data.remote.RedemptionResponse

/** Everything the redeem screen shows. */
data class RedeemUiState(
    val loading: Boolean = false,
    val spendable: Int = 0,
    val held: Int = 0,
    val country: String = "",
    val operators: List<Pair<String, String>> = emptyList(),
    val operator: String? = null,
    val bundles: List<AirtimeBundleResponse> = emptyList(),
    val history: List<RedemptionResponse> = emptyList(),
    val placed: RedemptionResponse? = null,
    val message: Int? = null,
    val online: Boolean = true,
)
