/*
 * Serializable holder of a single Long, written under the key "seq".
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class MarkReadBody(val seq: Long)
