/*
 * Kotlinx-serializable payment method record; missing detail decodes as null, missing lead as
 * false.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class PayMethodResponse(
    val id: String,
    val name: String,
    val detail: String? = null,
    val lead: Boolean = false
)
