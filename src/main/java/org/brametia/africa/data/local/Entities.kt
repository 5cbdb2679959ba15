package org.brametia.africa.data.local

import android.content.res.Resources
import org.brametia.africa.R

/** The kind value of a group conversation. */
const val CONVERSATION_GROUP = "group"

/**
 * What a thread is called: its title, else the counterparty's name, else a
 * fallback chosen by whether it is a group.
 */
fun ConversationEntity.displayTitle(res: Resources): String {
    // A blank title counts as missing, so a whitespace-only title falls through to the next
    // choice.
    title?.takeUnless { it.isBlank() }?.let { return it }
    counterpartyName?.takeUnless { it.isBlank() }?.let { return it }
    return res.getString(
        if (kind == CONVERSATION_GROUP) R.string.core_conversation_fallback_group
        else R.string.core_unnamed_person,
    )
}

val ConversationEntity.isGroup get() = kind == CONVERSATION_GROUP

/** The title the list shows. See [displayTitle]. */
fun ConversationRow.displayTitle(res: Resources) = conversation.displayTitle(res)
val ConversationRow.isGroup get() = conversation.isGroup

/**
 * The line a row shows under the name.
 *
 * Derived from the newest message's kind and body; when the device holds no
 * message for the thread, the stored `lastMessagePreview` is used instead.
 */
fun ConversationRow.preview(res: Resources): String? = when (newestKind) {
    // No newest kind means no message is held locally, so the stored preview stands in.
    null -> conversation.lastMessagePreview
    // A blank text body gives null rather than an empty line.
    MessageKind.TEXT -> newestBody?.takeUnless { it.isBlank() }
    MessageKind.IMAGE -> res.getString(R.string.list_preview_image)
    MessageKind.VOICE -> res.getString(R.string.list_preview_voice)
    MessageKind.PAYMENT -> res.getString(R.string.list_preview_payment)
}
