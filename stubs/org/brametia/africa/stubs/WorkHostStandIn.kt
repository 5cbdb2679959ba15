/*
 * Test host set-up: what a phone gives WorkManager and Robolectric lacks, so the app's own WorkManager runs
 * the work the app enqueues, as a phone's scheduler would.
 *
 * - [AppProcessStandIn]: each test starts the app as a new process. A phone names the app's main process
 *   after its package (ApplicationInfo.processName), which Robolectric leaves null, so WorkManager took the
 *   app for a secondary process and ignored its schedule requests; and a new process holds none of the last
 *   run's WorkManager, which Robolectric's shared class loader keeps (its instance and its shared network
 *   callback's state). Both are set when the application's onCreate begins.
 * - [NetworkStandIn]: a phone tells a newly registered default-network callback at once of the current
 *   network (available, its capabilities, not blocked); Robolectric only stores the callback, so WorkManager's
 *   network constraint was never reported as met. Delays are left to WorkManager's own scheduler.
 *
 * Registered for every test by the `shadows=` key in src/test/resources/robolectric.properties.
 */
package org.brametia.africa.stubs

import android.app.Application
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.os.Handler
import androidx.work.impl.WorkManagerImpl
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowConnectivityManager

@Implements(Application::class)
class AppProcessStandIn : ShadowApplication() {
    @RealObject private lateinit var app: Application

    @Implementation
    protected fun onCreate() {
        if (app.applicationInfo.processName == null) app.applicationInfo.processName = app.packageName
        for (name in listOf("sDelegatedInstance", "sDefaultInstance")) {
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        val shared = Class.forName("androidx.work.impl.constraints.SharedNetworkCallback")
        fun field(name: String) = shared.getDeclaredField(name).apply { isAccessible = true }
        (field("requests").get(null) as MutableMap<*, *>).clear()
        field("cachedCapabilities").set(null, null)
        field("capabilitiesInitialized").setBoolean(null, false)
        field("isBlocked").set(null, null)
    }
}

@Implements(ConnectivityManager::class)
class NetworkStandIn : ShadowConnectivityManager() {
    @RealObject private lateinit var cm: ConnectivityManager

    @Implementation
    override fun registerDefaultNetworkCallback(callback: NetworkCallback, handler: Handler?) {
        super.registerDefaultNetworkCallback(callback, handler)
        val network = cm.activeNetwork ?: return
        val caps = cm.getNetworkCapabilities(network) ?: return
        callback.onAvailable(network)
        callback.onCapabilitiesChanged(network, caps)
        callback.onBlockedStatusChanged(network, false)
    }
}
