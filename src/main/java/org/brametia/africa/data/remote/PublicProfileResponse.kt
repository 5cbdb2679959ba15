/*
 * Describes a public profile decoded with kotlinx.serialization from snake_case JSON keys.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id is required; missing display_name or avatar_media_id keys decode as null.
 */
@Serializable
data class PublicProfileResponse(
    val id: String,
    @SerialName("display_name") val displayName: String? = null,
    @SerialName("avatar_media_id") val avatarMediaId: String? = null,
)
