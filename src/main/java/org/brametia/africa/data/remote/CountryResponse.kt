package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * CountryResponse — country details as returned by the server.
 *
 * The list fields are optional in the payload and default to empty when absent;
 * every other field is required.
 */
@Serializable
data class CountryResponse(
    val code: String,
    val name: String,
    val currency: String,
    val symbol: String,
    @SerialName("dial_code") val dialCode: String,
    val decimals: Int,
    @SerialName("lead_rail") val leadRail: String,
    val licence: String,
    @SerialName("licence_note") val licenceNote: String,
    @SerialName("pay_in_methods") val payInMethods: List<PayMethodResponse> = emptyList(),
    @SerialName("pay_out_destinations") val payOutDestinations: List<PayMethodResponse> = emptyList(),
    @SerialName("cash_in_gap") val cashInGap: String,
    val assets: List<String> = emptyList(),
    val providers: List<String> = emptyList(),
)
