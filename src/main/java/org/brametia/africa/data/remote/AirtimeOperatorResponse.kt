package org.brametia.africa.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class AirtimeOperatorResponse(val id: String, val name: String)
