package org.brametia.africa.data.remote

import kotlinx.serialization.Serializable

/** Request body carrying the discoverable flag. */
@Serializable
data class SetDiscoverableBody(val discoverable: Boolean)
