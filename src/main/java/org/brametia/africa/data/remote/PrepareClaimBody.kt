/*
 * Bundles the fields needed to prepare a claim for serialization.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Region may be left out as null, and claimKey uses the claim_key name.
 */
@Serializable
data class PrepareClaimBody(
    val handle: String,
    val region: String? = null,
    @SerialName("claim_key") val claimKey: String,
    val amount: String,
)
