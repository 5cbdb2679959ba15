package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The server's upload caps. */
@Serializable
data class MediaLimitsResponse(
    @SerialName("max_image_bytes") val maxImageBytes: Long,
    @SerialName("max_voice_bytes") val maxVoiceBytes: Long,
    @SerialName("image_types") val imageTypes: List<String>,
    @SerialName("voice_types") val voiceTypes: List<String>,
)
