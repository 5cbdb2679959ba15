/*
 * Serializable holder mapping the "last_read_seq" key onto the Long property lastReadSeq.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MarkReadResponse(@SerialName("last_read_seq") val lastReadSeq: Long)
