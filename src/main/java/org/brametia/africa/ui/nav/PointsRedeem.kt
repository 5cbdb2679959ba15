/*
 * Declares PointsRedeem as an argument-free serializable object, so its navigation route carries
 * no parameters.
 */
package org.brametia.africa.ui.nav

import kotlinx.serialization.Serializable

@Serializable
object PointsRedeem
