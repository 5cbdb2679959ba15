package org.brametia.africa.ui.nav

import kotlinx.serialization.Serializable

/**
 * Points screen route.
 */
@Serializable
object Points
