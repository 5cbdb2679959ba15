package org.brametia.africa.diagnostics

import org.brametia.africa.core.Diagnostics

/**
 * The uncaught-exception handler: write the crash down first, then defer to whatever was
 * installed before. A failure while writing the crash never stops the previous handler
 * from running.
 *
 * [sink] is resolved lazily, only when a crash actually happens.
 */
fun crashHandler(
    sink: () -> Diagnostics,
    previous: Thread.UncaughtExceptionHandler?,
): Thread.UncaughtExceptionHandler =
    Thread.UncaughtExceptionHandler { thread, throwable ->
        runCatching { sink().crashed(throwable) }
        // Runs even when writing the crash failed, and is skipped when nothing was installed
        // before.
        previous?.uncaughtException(thread, throwable)
    }
