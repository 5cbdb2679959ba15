package org.brametia.africa.ui.nav

import kotlinx.serialization.Serializable

/**
 * Points invite screen route; carries no route arguments.
 */
@Serializable
object PointsInvite
