/*
 * Serializable body pairing a signature with an operation id, whose key is op_id instead of opId.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SubmitSignatureBody(
    @SerialName("op_id") val opId: String,
    val signature: String,
)
