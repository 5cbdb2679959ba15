package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Public claim view. */
@Serializable
data class ClaimResponse(
    @SerialName("claim_id") val claimId: String,
    val status: String,
    val amount: String,
    val asset: String,
    val decimals: Int,
    val expiry: String,
    val expired: Boolean,
    val funded: Boolean,
    @SerialName("claim_link_base") val claimLinkBase: String,
    @SerialName("identifier_kind") val identifierKind: String,
    @SerialName("created_at") val createdAt: String,
    // Optional: may be absent from the response.
    @SerialName("sender_name") val senderName: String? = null,
    // The escrow contract a collect is signed against; absent when the server does not name it.
    val escrow: String? = null,
)
