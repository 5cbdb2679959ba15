/*
 * Request body that serializes to JSON with a single user_id field.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OpenDirectBody(
    @SerialName("user_id") val userId: String,
)
