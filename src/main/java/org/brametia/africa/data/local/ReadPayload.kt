/*
 * Holds a conversation id and a Long sequence number as one kotlinx-serializable value.
 */
package org.brametia.africa.data.local

import kotlinx.serialization.Serializable

@Serializable
data class ReadPayload(val conversationId: String, val seq: Long)
