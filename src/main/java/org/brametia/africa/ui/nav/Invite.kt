package org.brametia.africa.ui.nav

import kotlinx.serialization.Serializable

// Navigation route for the invite screen; the name may be absent.
@Serializable
data class Invite(val handle: String, val name: String?)
