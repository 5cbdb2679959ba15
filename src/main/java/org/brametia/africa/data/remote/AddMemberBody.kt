/*
 * Carries one user id, serialized under the JSON key user_id.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AddMemberBody(
    @SerialName("user_id") val userId: String
)
