/*
 * Decodes an account reply: two address strings and a send flag, read from snake_case JSON keys.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AccountResponse(
    val address: String,
    @SerialName("tron_address") val tronAddress: String,
    @SerialName("can_send") val canSend: Boolean
)
