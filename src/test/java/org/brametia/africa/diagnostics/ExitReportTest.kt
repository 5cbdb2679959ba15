/*
 * Registers a fake ANR exit with a long thread dump in Robolectric's ActivityManager, has the
 * error reporter read past exits, then looks for an "exit" report in the report queue. The main
 * thread's entry must be found even though it comes after hundreds of other threads and the stream
 * claims nothing is available.
 */
package org.brametia.africa.diagnostics

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.FilterInputStream
import org.brametia.africa.AfricaApp
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder

@RunWith(AndroidJUnit4::class)
class ExitReportTest {
    private val app = ApplicationProvider.getApplicationContext<AfricaApp>()

    @Test
    fun anAnrExitIsQueuedWithTheMainThreadFromItsWholeTrace() {
        // 399 worker threads come first, so the main thread's entry sits at the end of a long
        // trace.
        val others = (2..400).joinToString("\n") { "\"worker-$it\" prio=5 tid=$it Waiting\n  at java.lang.Object.wait(Native method)" }
        val trace = "$others\n\"main\" prio=5 tid=1 Blocked\n  at org.brametia.africa.Slow.run(Slow.kt:1)\n"
        // Read as from a pipe, which hands over what has arrived so far.
        val stream = object : FilterInputStream(trace.byteInputStream()) { override fun available() = 0 }
        shadowOf(app.getSystemService(ActivityManager::class.java)).addApplicationExitInfo(
            ApplicationExitInfoBuilder.newBuilder().setReason(ApplicationExitInfo.REASON_ANR)
                .setTimestamp(System.currentTimeMillis()).setTraceInputStream(stream).build())

        app.graph.errorReporter.readExits()

        val stacks = app.graph.reportQueue.pending().mapNotNull { app.graph.reportQueue.read(it) }.filter { it.kind == "exit" }
        // The saved stack starts with the thread name and state ("main Blocked"), without the prio
        // and tid fields, followed by its frames.
        assertTrue(stacks.any { it.stack.orEmpty().startsWith("main Blocked\n  at org.brametia.africa.Slow.run") })
    }
}
