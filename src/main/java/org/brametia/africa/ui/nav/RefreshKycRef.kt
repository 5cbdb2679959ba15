/*
 * Wraps a BuyViewModel as a no-argument function that calls refreshKyc each time it is invoked.
 */
package org.brametia.africa.ui.nav

import org.brametia.africa.ui.ramp.BuyViewModel

private class RefreshKycRef(private val vm: BuyViewModel) : () -> Unit {
    override operator fun invoke() = vm.refreshKyc()
}
