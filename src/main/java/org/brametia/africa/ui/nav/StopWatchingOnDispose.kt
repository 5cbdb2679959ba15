/*
 * Calls stopWatching on the given BuyViewModel when the enclosing DisposableEffect is disposed.
 */
package org.brametia.africa.ui.nav

import androidx.compose.runtime.DisposableEffectResult
import org.brametia.africa.ui.ramp.BuyViewModel

class StopWatchingOnDispose(
    private val vm: BuyViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        vm.stopWatching()
    }
}
