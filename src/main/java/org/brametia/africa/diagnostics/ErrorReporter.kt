package org.brametia.africa.diagnostics

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import java.io.IOException
import java.io.InputStreamReader
import java.util.UUID
import org.brametia.africa.core.Diagnostics
import org.brametia.africa.data.remote.ClientReportBody
import org.brametia.africa.data.session.ReportSession

/**
 * Turns things that went wrong into queued reports.
 */
class ErrorReporter(
    private val context: Context,
    private val queue: ReportQueue,
    private val session: ReportSession,
) : Diagnostics {

    /**
     * Only the simple class name of a transport failure is kept, with no stack.
     */
    override fun unreachable(cause: IOException) {
        enqueue(kind = "transport", exception = cause.javaClass.simpleName)
    }

    override fun crashed(t: Throwable) {
        enqueue(kind = "crash", exception = t.javaClass.name, stack = stackOf(t))
    }

    override fun paymentFailed(step: String, code: String, paymentId: String?) {
        enqueue(kind = "payment", step = step, code = code, paymentId = paymentId)
    }

    /**
     * Pick up kills that happened while we were not running — OOM, ANR, native crash.
     *
     * A watermark on the exit timestamp keeps repeated launches from reporting the same exit
     * twice. Anything not newer than the watermark was already read on a previous launch.
     */
    fun readExits() {
        // Exit records exist only from API 30 (R); earlier versions report nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
        val am = context.getSystemService(ActivityManager::class.java) ?: return
        val exits = runCatching {
            // Package name with pid 0 asks for every process of this app, at most MAX_EXITS
            // records.
            am.getHistoricalProcessExitReasons(context.packageName, 0, MAX_EXITS)
        }.getOrNull() ?: return

        val watermark = session.lastReportedExitMs
        var newest = watermark
        // Oldest first, so exits are queued in the order they happened.
        for (exit in exits.sortedBy { it.timestamp }) {
            // An exit at exactly the watermark's millisecond counts as already reported.
            if (exit.timestamp <= watermark) continue
            enqueue(
                kind = "exit",
                occurredAtMs = exit.timestamp,
                reason = exit.reason,
                reasonName = exitReasonName(exit.reason),
                importance = exit.importance,
                description = exit.description?.take(DESCRIPTION_MAX),
                stack = anrTrace(exit),
            )
            if (exit.timestamp > newest) newest = exit.timestamp
        }
        // Saved once, after the loop, and only when it moves forward; with no new exit the session
        // is not written.
        if (newest > watermark) session.lastReportedExitMs = newest
    }

    /**
     * Only a shrunk summary of the raw trace (see [anrTraceOf]) is kept. Reading a
     * just-killed process's stream can fail, and a failure here must not lose the record of
     * the kill.
     */
    private fun anrTrace(exit: ApplicationExitInfo): String? {
        // Only ANR exits carry a trace that is read here; every other reason gets no stack.
        if (exit.reason != ApplicationExitInfo.REASON_ANR) return null
        val raw = runCatching {
            exit.traceInputStream?.let { stream ->
                InputStreamReader(stream, Charsets.UTF_8).use { reader ->
                    val buffer = CharArray(RAW_TRACE_MAX)
                    // Reads until the end of the stream or RAW_TRACE_MAX chars; zero chars gives
                    // null.
                    var read = 0
                    while (read < RAW_TRACE_MAX) {
                        val n = reader.read(buffer, read, RAW_TRACE_MAX - read)
                        if (n < 0) break
                        read += n
                    }
                    if (read <= 0) null else String(buffer, 0, read)
                }
            }
        }.getOrNull() ?: return null
        // A trace with no thread that has a frame gives null rather than an empty stack.
        return anrTraceOf(raw).takeIf { it.isNotEmpty() }
    }

    private fun enqueue(
        kind: String,
        occurredAtMs: Long = System.currentTimeMillis(),
        reason: Int? = null,
        reasonName: String? = null,
        importance: Int? = null,
        description: String? = null,
        exception: String? = null,
        stack: String? = null,
        step: String? = null,
        code: String? = null,
        paymentId: String? = null,
    ) {
        // Every report gets a fresh random id, so two calls never share one.
        val id = UUID.randomUUID().toString()
        queue.enqueue(
            ClientReportBody(
                clientReportId = id,
                kind = kind,
                occurredAtMs = occurredAtMs,
                appVersion = "0.1.17",
                reason = reason,
                reasonName = reasonName,
                importance = importance,
                description = description,
                exception = exception,
                stack = stack,
                step = step,
                code = code,
                paymentId = paymentId,
            )
        )
    }

    private companion object {
        const val MAX_EXITS = 16
        const val DESCRIPTION_MAX = 200

        // Upper bound on how much of a raw trace is read.
        const val RAW_TRACE_MAX = 512 * 1024
    }
}

/**
 * A single throwable, flattened and shrunk.
 */
internal fun stackOf(t: Throwable, maxFrames: Int = 24): String = buildString {
    // Only one level of cause is followed, and the whole text is then cut to 4,000 chars.
    append(t.javaClass.name)
    t.stackTrace.take(maxFrames).forEach { append('\n').append(it) }
    val cause = t.cause
    // A throwable that is its own cause is not printed twice.
    if (cause != null && cause !== t) {
        append("\nCaused by: ").append(cause.javaClass.name)
        cause.stackTrace.take(maxFrames).forEach { append('\n').append(it) }
    }
}.take(4_000)

/**
 * The whole trimmed line must match, e.g. `"main" prio=5 tid=1 Blocked` gives name main, tid 1,
 * state Blocked.
 */
private val THREAD_HEADER = Regex("""^"(.*)"\s+.*\btid=(\d+)\s+(\w+)$""")

/** The lines that relate one thread to what it is waiting on, which is most of the diagnosis. */
private val LOCK_EDGE = Regex("""^- (waiting to lock|locked|waiting on|sleeping on)\b""")

/**
 * Summarize a raw ANR trace, locally and destructively.
 *
 * Each thread becomes a label (`main` or `thread <tid>`, followed by its state) and its
 * `at …` frames and lock lines; every other line is dropped. Threads without any frame are
 * left out, the main thread comes first, and the result is cut to [maxChars].
 *
 * Pure and total — a reading that cannot be parsed yields what it can.
 */
internal fun anrTraceOf(raw: String, maxChars: Int = 20_000): String {
    val threads = mutableListOf<Pair<String, MutableList<String>>>()
    var current: MutableList<String>? = null
    for (rawLine in raw.lineSequence()) {
        val line = rawLine.trim()
        val header = THREAD_HEADER.matchEntire(line)
        if (header != null) {
            val (name, tid, state) = header.destructured
            // Other threads are labeled by tid, not name, e.g. "thread 12 Waiting".
            val label = if (name == "main") "main $state" else "thread $tid $state"
            // Later lines attach to this thread; lines before the first header belong to none and
            // are dropped.
            current = mutableListOf()
            threads += label to current
        } else if (current != null &&
            (line.startsWith("at ") || LOCK_EDGE.containsMatchIn(line))
        ) {
            // Frames and lock edges only, for every thread, not just the blocked ones.
            current += "  $line"
        }
    }
    return threads
        .filter { (_, lines) -> lines.any { it.trimStart().startsWith("at ") } }
        // The main thread goes first so that truncation cuts other threads before it.
        .sortedWith(compareBy { !it.first.startsWith("main") })
        .joinToString("\n") { (label, lines) ->
            (listOf(label) + lines).joinToString("\n")
        }
        .take(maxChars)
}

/**
 * Codes not listed keep their number, e.g. 99 becomes "unmapped_99".
 */
internal fun exitReasonName(reason: Int): String = when (reason) {
    ApplicationExitInfo.REASON_ANR -> "anr"
    ApplicationExitInfo.REASON_CRASH -> "crash"
    ApplicationExitInfo.REASON_CRASH_NATIVE -> "crash_native"
    ApplicationExitInfo.REASON_DEPENDENCY_DIED -> "dependency_died"
    ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE -> "excessive_resource"
    ApplicationExitInfo.REASON_EXIT_SELF -> "exit_self"
    ApplicationExitInfo.REASON_INITIALIZATION_FAILURE -> "init_failure"
    ApplicationExitInfo.REASON_LOW_MEMORY -> "low_memory"
    ApplicationExitInfo.REASON_OTHER -> "other"
    ApplicationExitInfo.REASON_PACKAGE_STATE_CHANGE -> "package_state_change"
    ApplicationExitInfo.REASON_PACKAGE_UPDATED -> "package_updated"
    ApplicationExitInfo.REASON_PERMISSION_CHANGE -> "permission_change"
    ApplicationExitInfo.REASON_SIGNALED -> "signaled"
    ApplicationExitInfo.REASON_USER_REQUESTED -> "user_requested"
    ApplicationExitInfo.REASON_USER_STOPPED -> "user_stopped"
    ApplicationExitInfo.REASON_UNKNOWN -> "unknown"
    else -> "unmapped_$reason"
}
