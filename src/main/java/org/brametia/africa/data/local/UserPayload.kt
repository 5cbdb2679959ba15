/*
 * Wraps a single user id in a kotlinx-serializable class.
 */
package org.brametia.africa.data.local

import kotlinx.serialization.Serializable

@Serializable
data class UserPayload(val userId: String)
