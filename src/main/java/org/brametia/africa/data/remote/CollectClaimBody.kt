package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Body sent to collect a claim; carries the claim signature. */
@Serializable
data class CollectClaimBody(
    @SerialName("claim_signature") val claimSignature: String,
)
