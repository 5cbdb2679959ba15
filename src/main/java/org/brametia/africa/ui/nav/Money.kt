package org.brametia.africa.ui.nav

import kotlinx.serialization.Serializable

// Navigation route for the money screen.
@Serializable
object Money
