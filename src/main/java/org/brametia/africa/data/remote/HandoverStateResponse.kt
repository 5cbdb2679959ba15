/*
 * Holds an optional handover, decoded as null when the JSON omits that key.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class HandoverStateResponse(
    val handover: HandoverResponse? = null,
)
