/*
 * Serializable reply holding two required address strings; op_id and signing_payload may be absent
 * from the JSON and then decode as null.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProvisionResponse(
    val address: String,
    @SerialName("tron_address") val tronAddress: String,
    @SerialName("op_id")             val opId:            String? = null,
    @SerialName("signing_payload")   val signingPayload:  String? = null,
)
