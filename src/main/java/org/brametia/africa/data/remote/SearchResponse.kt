package org.brametia.africa.data.remote

import kotlinx.serialization.Serializable

// Message-search result.
@Serializable
data class SearchResponse(val results: List<SearchHitResponse>)
