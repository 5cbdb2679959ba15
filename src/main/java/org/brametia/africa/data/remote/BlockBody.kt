/*
 * Serializable payload carrying a single user id, written under the JSON key user_id.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BlockBody(
    @SerialName("user_id") val userId: String,
)
