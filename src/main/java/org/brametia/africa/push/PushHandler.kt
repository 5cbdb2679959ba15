/*
 * Decides what one push data payload triggers and returns whether it was accepted. A valid payload
 * may post a notification, then always signals revalidation and requests an outbox drain.
 */
package org.brametia.africa.push

class PushHandler(
    private val signalRevalidate: () -> Unit,
    private val requestDrain: () -> Unit,
    private val postNotification: (Notification) -> Unit,
    private val isOnScreen: (conversationId: String) -> Boolean = { false },
) {

    data class Notification(
        val conversationId: String,
        val senderName: String?,
    )

    fun onData(data: Map<String, String>): Boolean {
        val conversationId = data[KEY_CONVERSATION_ID]?.takeIf { it.isNotBlank() }
            ?: return false
        val seq = data[KEY_SEQ]?.toLongOrNull()
        /**
         * A missing or non-numeric seq is allowed; only a parsed value of zero or less, such as
         * "0" or "-3", rejects the payload.
         */
        if (seq != null && seq <= 0) return false
        if (!isOnScreen(conversationId)) {
            val senderName = data[KEY_SENDER_NAME]?.takeIf { it.isNotBlank() }
            // A failing notification is swallowed, so revalidation and the drain still run.
            runCatching { postNotification(Notification(conversationId, senderName)) }
        }
        signalRevalidate()
        requestDrain()
        return true
    }

    companion object {
        const val KEY_CONVERSATION_ID = "conversation_id"
        const val KEY_SENDER_NAME = "sender_name"
        const val KEY_SEQ = "seq"
    }
}
