package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One looked-up handle, echoed as sent; user_id only for people on the app. */
@Serializable
data class MatchResponse(
    val handle: String,
    @SerialName("user_id") val userId: String? = null,
    @SerialName("display_name") val displayName: String? = null,
    val invitable: Boolean = false,
)
