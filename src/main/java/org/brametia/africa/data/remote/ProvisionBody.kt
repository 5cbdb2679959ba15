/*
 * Serializable request body that sends the device public key under the JSON key device_pubkey.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProvisionBody(
    @SerialName("device_pubkey") val devicePubkey: String,
)
