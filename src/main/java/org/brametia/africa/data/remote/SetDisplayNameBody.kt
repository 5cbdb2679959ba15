/*
 * Serializable payload holding one display name, encoded under the key display_name.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SetDisplayNameBody(@SerialName("display_name") val displayName: String)
