package org.brametia.africa.ui.money

import android.app.admin.DevicePolicyManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.provider.Settings

/**
 * Opens the system's set-your-screen-lock flow, falling back to the security
 * settings when that flow is not available.
 */
internal fun openScreenLockSettings(context: Context) {
    val setLock = Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        context.startActivity(setLock)
    } catch (_: ActivityNotFoundException) {
        // Only the first launch is caught; if this screen is missing, the exception propagates.
        val security = Intent(Settings.ACTION_SECURITY_SETTINGS)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(security)
    }
}
