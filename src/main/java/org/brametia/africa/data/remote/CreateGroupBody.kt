/*
 * Serializable payload holding a title and member IDs, with memberIds written under the serialized
 * key member_ids.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CreateGroupBody(
    val title: String,
    @SerialName("member_ids")
    val memberIds: List<String>
)
