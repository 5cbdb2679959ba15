/*
 * Decoded reply where status and widget_url must be present and a missing tier becomes null.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class KycResponse(
    val status: String,
    val tier: String? = null,
    @SerialName("widget_url") val widgetUrl: String,
)
