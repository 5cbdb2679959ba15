package org.brametia.africa.data.session

/** The usage reporter's view of the session: the token and the exit watermark. */
interface ReportSession {
    /**
     * Read-only in this view; only the watermark can be written here.
     */
    val token: String?
    var lastReportedExitMs: Long
}
