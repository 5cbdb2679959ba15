/*
 * Describes deposit instructions decoded from JSON with kotlinx.serialization, where snake_case
 * keys are mapped onto camelCase properties.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so any key missing from the JSON decodes as null, or as an empty
 * steps list, rather than failing.
 */
@Serializable
data class DepositInstructionsResponse(
    val type: String? = null,
    val label: String? = null,
    @SerialName("account_number") val accountNumber: String? = null,
    val bank: String? = null,
    @SerialName("account_name") val accountName: String? = null,
    val ussd: String? = null,
    @SerialName("merchant_code") val merchantCode: String? = null,
    val paybill: String? = null,
    val account: String? = null,
    val reference: String? = null,
    val note: String? = null,
    val steps: List<String> = emptyList(),
)
