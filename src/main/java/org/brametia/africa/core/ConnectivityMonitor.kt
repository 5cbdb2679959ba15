/*
 * Reports whether the device has usable internet, either once through isOnline or continuously
 * through observe, which turns default-network callbacks into a flow of booleans. Both paths apply
 * the same test: the network must carry both the INTERNET and VALIDATED capabilities.
 */
package org.brametia.africa.core

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Connectivity, decided by whether the network is validated for internet
 * traffic, not just whether an interface is up. A missing ConnectivityManager
 * or a failed callback registration is treated as online.
 */
class ConnectivityMonitor(context: Context) {
  private val manager =
    context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

  fun isOnline(): Boolean {
    val cm = manager ?: return true
    return validated(cm, cm.activeNetwork)
  }

  /** Cold-flow: emits the current validity on subscribe, then every change. */
  fun observe(): Flow<Boolean> = callbackFlow {
    val cm = manager
    if (cm == null) {
      trySend(true)
      awaitClose {}
      return@callbackFlow
    }
    // Sends the starting state before registering, so a collector gets a value even if no callback
    // ever fires.
    trySend(validated(cm, cm.activeNetwork))
    val callback = object : ConnectivityManager.NetworkCallback() {
      override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
        trySend(
          caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED),
        )
      }

      // Losing the default network reports offline until a later capability change on a new
      // default network says otherwise.
      override fun onLost(network: Network) {
        trySend(false)
      }

      override fun onUnavailable() {
        trySend(false)
      }
    }
    val registered = runCatching { cm.registerDefaultNetworkCallback(callback) }.isSuccess
    if (!registered) trySend(true)
    // Suspends until the collector cancels, then unregisters the callback; an unregister error is
    // ignored.
    awaitClose { runCatching { cm.unregisterNetworkCallback(callback) } }
  }.distinctUntilChanged()

  private fun validated(cm: ConnectivityManager, network: Network?): Boolean {
    // No active network means there is no default network, so this reports offline.
    if (network == null) return false
    val caps = runCatching { cm.getNetworkCapabilities(network) }.getOrNull() ?: return false
    return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
      caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
  }
}
