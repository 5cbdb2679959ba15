/*
 * Decodes one JSON rate card row: a rule text paired with its integer rate.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class RateCardRowResponse(
    val rule: String,
    val rate: Int,
)
