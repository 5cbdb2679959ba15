/*
 * Serializable payload of handles plus an optional region that stays null unless set.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class LookupBody(val handles: List<String>, val region: String? = null)
