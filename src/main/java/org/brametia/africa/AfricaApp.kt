package org.brametia.africa

import android.app.Application
import androidx.work.Configuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.brametia.africa.core.Diagnostics
import org.brametia.africa.data.sync.OutboxWorker
import org.brametia.africa.diagnostics.crashHandler

/**
 * Process entry point. The object graph is created lazily on first use.
 */
class AfricaApp : Application(), Configuration.Provider {

    val graph: Graph by lazy { Graph(this) }

    /** Default WorkManager configuration, built on each request. */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        // Route diagnostics to the graph's error reporter and install a crash
        // handler that chains to the previous default handler.
        Diagnostics.sink = graph.errorReporter
        // The sink is passed as a lambda, so the handler reads Diagnostics.sink at crash time and
        // sees any later reassignment.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler(
            { Diagnostics.sink }, Thread.getDefaultUncaughtExceptionHandler()))

        OutboxWorker.enqueue(this)

        // Read the exit record, then flush the reports, sequentially; failures are swallowed.
        graph.applicationScope.launch(Dispatchers.IO) {
            runCatching {
                // If readExits throws, flush is skipped for this launch, and runCatching drops the
                // error.
                graph.errorReporter.readExits()
                graph.reportFlusher.flush()
            }
        }
    }
}
