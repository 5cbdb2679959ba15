package org.brametia.africa.data.local

import kotlinx.serialization.Serializable

/** A device's registration. The push token may be null. */
@Serializable
data class DevicePayload(val deviceId: String, val pushToken: String?)
