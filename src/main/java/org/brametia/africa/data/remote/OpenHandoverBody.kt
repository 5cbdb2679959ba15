/*
 * Carries old_phone, path and an optional region for kotlinx.serialization; region is null when it
 * is not given.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable data class OpenHandoverBody(
    @SerialName("old_phone") val oldPhone: String,
    val path: String,
    val region: String? = null
)
