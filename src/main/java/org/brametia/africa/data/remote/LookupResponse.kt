/*
 * Serializable wrapper holding a list of MatchResponse items under key "results".
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class LookupResponse(val results: List<MatchResponse>)
