/*
 * Serializable session reply whose four fields have no defaults, so decoding fails when any key is
 * absent.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SessionResponse(
    val token: String,
    @SerialName("user_id") val userId: String,
    val status: String,
    @SerialName("is_new") val isNew: Boolean,
)
