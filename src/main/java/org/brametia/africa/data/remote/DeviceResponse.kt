/*
 * Decodes a device record from JSON, reading the snake_case key device_id into deviceId.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeviceResponse(
    val id: String,
    @SerialName("device_id") val deviceId: String,
    val platform: String,
)
