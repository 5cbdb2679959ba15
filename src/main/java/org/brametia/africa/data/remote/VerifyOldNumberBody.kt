/*
 * Serializable body with one field, code, written under that same key.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class VerifyOldNumberBody(val code: String)
