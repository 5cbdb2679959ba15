package org.brametia.africa.diagnostics

import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.IOException
import org.brametia.africa.core.Diagnostics

/**
 * Firebase Crashlytics-backed [Diagnostics].
 *
 * Forwards unreachable-API events to
 * [FirebaseCrashlytics.recordException] and tags the API origin via a
 * custom key.
 */
class CrashlyticsDiagnostics(
    private val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance(),
) : Diagnostics {

    init {
        // Set once at construction, so every later report carries this key.
        crashlytics.setCustomKey(KEY_API_ORIGIN, "https://api.sample-service.example/")
    }

    override fun unreachable(cause: IOException) {
        // Recorded as non-fatal and not rethrown; the caller continues.
        crashlytics.recordException(cause)
    }

    private companion object {
        const val KEY_API_ORIGIN = "api_origin"
    }
}
