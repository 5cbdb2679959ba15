package org.brametia.africa.diagnostics

import org.brametia.africa.data.remote.AfricaApi
import org.brametia.africa.data.session.ReportSession

/**
 * Sends queued reports to the service.
 */
class ReportFlusher(
    private val queue: ReportQueue,
    private val api: AfricaApi,
    private val session: ReportSession,
) {
    /**
     * One pass over the queue. Does nothing without a session token, and stops at the first
     * failure that is worth retrying later.
     */
    suspend fun flush() {
        // Without a token nothing is sent and the queue is left as it is.
        if (session.token == null) return
        // Files are sent in queue order; any stop leaves the current file and all later ones for
        // the next pass.
        for (file in queue.pending()) {
            // Deleting it keeps one unreadable file from halting every later pass.
            val body = queue.read(file) ?: run {
                queue.deleteCorrupt(file) // never going to be worth anything
                continue
            }
            val response = runCatching { api.reportError(body) }
                // Offline is not a rejection, and it is the common case, not an edge one.
                .getOrNull() ?: return // stop for now, try again on the next trigger

            // A file is deleted only on success or a final rejection.
            if (response.isSuccessful) {
                queue.delete(file)
                continue
            }
            if (response.code() in setOf(400, 404, 409, 422)) {
                // The receiver rejected it for good. Keeping it would retry forever.
                queue.delete(file)
                continue
            }
            // 401 and 403: the session is not accepted; stop as well.
            if (response.code() == 401 || response.code() == 403) return
            // 5xx and anything else unexpected: the service is having a moment. Leave it and stop.
            return
        }
    }
}
