package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RegisterDeviceBody(
    @SerialName("device_id") val deviceId: String,
    @SerialName("push_token") val pushToken: String? = null,
)
