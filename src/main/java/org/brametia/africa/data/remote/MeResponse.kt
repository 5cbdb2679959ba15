package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Wire model for the current account: stable on-the-wire identity plus
 * account-level preferences.
 */
@Serializable
data class MeResponse(
    val id: String,
    val status: String,
    @SerialName("display_name") val displayName: String? = null,
    val discoverable: Boolean = true,
    @SerialName("data_saver") val dataSaver: Boolean = false,
    val country: String? = null,
    val language: String? = null,
    @SerialName("avatar_media_id") val avatarMediaId: String? = null,
)
