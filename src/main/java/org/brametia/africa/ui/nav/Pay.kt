package org.brametia.africa.ui.nav

import kotlinx.serialization.Serializable

/**
 * Payment composer route for one recipient.
 *
 * [toUserId] is the recipient's own user id.
 */
@Serializable
data class Pay(
    val conversationId: String,
    val recipientName: String,
    val toUserId: String,
)
