/*
 * Tag strings that ReportSentScreen attaches to its heading, two buttons and closing line.
 */
package org.brametia.africa.ui.you

/** Stable testTags for ReportSentScreen. */
object ReportSentTags {
    const val DONE = "report-sent-done"
    const val BLOCKED = "report-sent-blocked"
    const val CHATS = "report-sent-chats"
    const val NO_REPLY = "report-sent-no-reply"
}
