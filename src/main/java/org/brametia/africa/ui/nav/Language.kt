package org.brametia.africa.ui.nav

import kotlinx.serialization.Serializable

// Navigation route for the language picker.
@Serializable
object Language
