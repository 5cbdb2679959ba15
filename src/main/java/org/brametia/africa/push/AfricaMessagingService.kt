/*
 * Receives Firebase Cloud Messaging callbacks and turns them into app work. Each data message goes
 * to a newly built PushHandler, whose callbacks signal the app graph's revalidate, enqueue
 * OutboxWorker, post a notification, and check whether the conversation is the focused chat. A new
 * token is passed to the graph's push token registrar on an IO coroutine, and a drain is enqueued
 * afterwards. Notifications go to a high-importance channel that is created on first use.
 */
package org.brametia.africa.push

import android.app.NotificationChannel
import android.app.NotificationManager
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import org.brametia.africa.AfricaApp
import org.brametia.africa.R
import org.brametia.africa.data.sync.OutboxWorker
import org.brametia.africa.ui.nav.ChatId

class AfricaMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        handler().onData(message.data)
    }

    override fun onNewToken(token: String) {
        // If the application is not an AfricaApp, the token is dropped without error, whereas
        // handler() uses a hard cast that would throw.
        val graph = (application as? AfricaApp)?.graph ?: return
        // The scope is never cancelled and NonCancellable is added, so registration and enqueueing
        // continue after this callback returns.
        CoroutineScope(Dispatchers.IO + NonCancellable).launch {
            graph.pushTokens.onNewToken(token)
            OutboxWorker.enqueue(applicationContext)
        }
    }

    /**
     * isOnScreen compares the focused chat to a ChatId built from the conversation id, so a
     * message for the open chat posts no notification.
     */
    private fun handler(): PushHandler {
        val graph = (application as AfricaApp).graph
        return PushHandler(
            signalRevalidate = { graph.revalidate.signal() },
            requestDrain = { OutboxWorker.enqueue(applicationContext) },
            postNotification = ::post,
            isOnScreen = { id -> graph.focus.chat.value == ChatId(id) },
        )
    }

    private fun post(notification: PushHandler.Notification) {
        ensureChannel()
        // A null or blank sender name counts as unknown and selects both the unknown-sender title
        // and the unknown-sender body.
        val who = notification.senderName?.takeIf { it.isNotBlank() }
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(
                who ?: getString(R.string.push_notification_title_unknown_sender),
            )
            .setContentText(
                getString(
                    if (who != null) R.string.push_notification_body_from_sender
                    else R.string.push_notification_body_unknown_sender,
                ),
            )
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
        // The notification id is the conversation id's hashCode, so a later message for the same
        // conversation replaces the earlier notification; any exception from notify is discarded.
        runCatching {
            NotificationManagerCompat.from(this)
                .notify(notification.conversationId.hashCode(), builder.build())
        }
    }

    private fun ensureChannel() {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Returns early once the channel exists, so the channel is only created on the first post.
        if (manager.getNotificationChannel(CHANNEL_ID) != null) return
        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_ID,
                getString(R.string.push_channel_messages_name),
                NotificationManager.IMPORTANCE_HIGH,
            ).apply { description = getString(R.string.push_channel_messages_description) },
        )
    }

    private companion object {
        const val CHANNEL_ID = "messages"
    }
}
