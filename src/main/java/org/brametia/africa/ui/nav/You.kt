package org.brametia.africa.ui.nav

import kotlinx.serialization.Serializable

/** The You destination, as a serializable navigation route. */
@Serializable
object You
