/*
 * Serializable row of id, kind, whole-number amount and rate, with the key created_at read into
 * createdAt.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SpentRowResponse(
    val id: String,
    val kind: String,
    val amount: Int,
    val rate: Int,
    @SerialName("created_at") val createdAt: String,
)
