package org.brametia.africa.ui.nav

import kotlinx.serialization.Serializable

/**
 * "Who do you want to pay?" picker route for a conversation.
 */
@Serializable
data class PayWho(val conversationId: String, val title: String)
