/*
 * Holds partner fields decoded by kotlinx.serialization, reading the spread from the
 * provider_spread_bps key.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only tag and note may be missing from input, and they then default to null.
 */
@Serializable data class PartnerResponse(
    val id: String, val name: String,
    @SerialName("provider_spread_bps") val providerSpreadBps: Int,
    val licence: String, val tag: String? = null, val note: String? = null
)
