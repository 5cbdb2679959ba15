package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** An airtime bundle points can buy. */
@Serializable
data class AirtimeBundleResponse(
    val code: String,
    val name: String,
    val operator: String,
    @SerialName("operator_name") val operatorName: String,
    val points: Int,
)
