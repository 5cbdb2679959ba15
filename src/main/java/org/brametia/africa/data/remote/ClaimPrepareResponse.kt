/*
 * Decodes a claim-preparation reply: the claim plus optional snake_case-keyed extras.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing op_id or signing_payload keys decode as null.
 */
@Serializable
data class ClaimPrepareResponse(
    val claim: ClaimResponse,
    @SerialName("op_id") val opId: String? = null,
    @SerialName("signing_payload") val signingPayload: String? = null,
)
