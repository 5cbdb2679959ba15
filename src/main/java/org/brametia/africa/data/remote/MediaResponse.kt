package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Metadata of a stored media blob. */
@Serializable
data class MediaResponse(
    val id: String,
    val kind: String,
    @SerialName("content_type") val contentType: String,
    val size: Long,
    @SerialName("duration_ms") val durationMs: Int? = null,
)
