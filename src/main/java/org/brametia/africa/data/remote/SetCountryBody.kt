package org.brametia.africa.data.remote

import kotlinx.serialization.Serializable

/** Request body carrying the profile country. */
@Serializable
data class SetCountryBody(val country: String)
