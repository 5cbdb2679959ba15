package org.brametia.africa.ui.nav

import kotlinx.serialization.Serializable

// Navigation route for a conversation's member-management screen.
@Serializable
data class Members(val conversationId: String, val title: String)
