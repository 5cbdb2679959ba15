package org.brametia.africa.ui.nav

import kotlinx.serialization.Serializable

// Navigation route for the invite-sent confirmation screen.
@Serializable
data class InviteSent(val claimId: String)
