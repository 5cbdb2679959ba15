/*
 * Serializable body with a phone number and an optional region defaulting to null.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class RequestOtpBody(
    val phone: String,
    val region: String? = null,
)
