package org.brametia.africa.diagnostics

import java.io.File
import kotlinx.serialization.json.Json
import org.brametia.africa.data.remote.ClientReportBody

/**
 * Persisted queue of [ClientReportBody] payloads awaiting upload, one JSON
 * file per report in [dir].
 */
class ReportQueue(private val dir: File) {

    /**
     * ignoreUnknownKeys lets files carrying fields this class lacks still decode.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    /**
     * Write [report] to disk. Best-effort: a write failure is swallowed,
     * never thrown — observability must not crash the thing it observes.
     */
    fun enqueue(report: ClientReportBody) {
        try {
            if (!dir.exists()) dir.mkdirs()
            if (!makeRoomFor(report)) return
            // Written under a .tmp name first; pending() lists only .json files, so a half-written
            // report is never picked up for upload.
            val target = File(dir, "${fileName(report)}.tmp")
            target.writeText(json.encodeToString(ClientReportBody.serializer(), report))
            target.renameTo(File(dir, "${fileName(report)}.json"))
        } catch (_: Throwable) {
        }
    }

    /** Pending reports, oldest first. Sorted by file name (which starts with
     *  the occurrence timestamp). */
    fun pending(): List<File> = try {
        dir.listFiles { f -> f.name.endsWith(".json") }?.sortedBy { it.name } ?: emptyList()
    } catch (_: Throwable) {
        emptyList()
    }

    /**
     * Returns null for an unreadable or undecodable file; callers can pass it to deleteCorrupt.
     */
    fun read(file: File): ClientReportBody? = try {
        json.decodeFromString(ClientReportBody.serializer(), file.readText())
    } catch (_: Throwable) {
        null
    }

    fun delete(file: File) {
        try { file.delete() } catch (_: Throwable) {}
    }

    /** Drop a corrupted file so a poison file cannot wedge the queue. */
    fun deleteCorrupt(file: File) = delete(file)

    /**
     * Make room for [report] under the queue cap.
     *
     * Policy: transport-class reports are dropped at the door once the
     * queue is full. Other reports push out the oldest pending files
     * instead, so they survive a flood of transport reports.
     *
     * Returns true if the caller should write — false means drop.
     */
    private fun makeRoomFor(report: ClientReportBody): Boolean {
        val pending = pending()
        if (pending.size < MAX_PENDING) return true
        if (report.kind == "transport") return false
        // Trims to one below the cap so the new file lands at exactly MAX_PENDING: with 200
        // pending this drops the single oldest, with 205 it drops 6.
        val toDrop = pending.take(pending.size - MAX_PENDING + 1)
        toDrop.forEach { delete(it) }
        return true
    }

    /**
     * Filename: `<time-ms zero-padded so sort by name == sort by time>-<id>`.
     * Keeps the dir a simple FIFO.
     */
    private fun fileName(report: ClientReportBody): String =
        "%013d-%s".format(report.occurredAtMs, report.clientReportId)

    private companion object {
        /** Cap on the pending-report queue. */
        const val MAX_PENDING: Int = 200
    }
}
