/*
 * Serializable chat route whose isGroup is false when it is omitted.
 */
package org.brametia.africa.ui.nav

import kotlinx.serialization.Serializable

@Serializable
data class Chat(
    val conversationId: String,
    val title: String,
    val otherUserId: String,
    val isGroup: Boolean = false,
)
