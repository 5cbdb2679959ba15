/*
 * Decodes one row from JSON with snake_case keys; a missing matures_at decodes as null, while
 * created_at is required.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EarnedRowResponse(
    val id: String,
    val rule: String,
    val rate: Int,
    val amount: Int,
    val status: String,
    @SerialName("matures_at") val maturesAt: String? = null,
    @SerialName("created_at") val createdAt: String,
)
