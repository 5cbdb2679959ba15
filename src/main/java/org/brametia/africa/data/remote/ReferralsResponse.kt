package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The invite programme's figures for the signed-in user. */
@Serializable
data class ReferralsResponse(
    val rate: Int,
    val joined: Int,
    val qualified: Int,
    val points: Int,
    @SerialName("points_held") val pointsHeld: Int,
    val capped: Boolean,
)
