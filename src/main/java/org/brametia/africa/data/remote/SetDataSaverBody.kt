package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Request body carrying the data saver flag. */
@Serializable
data class SetDataSaverBody(
    @SerialName("data_saver") val dataSaver: Boolean,
)
