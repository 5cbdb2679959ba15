/*
 * Serializable value carrying an optional secret and sender name, both defaulting to null so it
 * can be built with no arguments.
 */
package org.brametia.africa.ui.nav

import kotlinx.serialization.Serializable

@Serializable
data class Claim(val secret: String? = null, val senderName: String? = null)
