/*
 * Shows the verification screen from the shared buy view model's verifyState. Continue opens the
 * partner widget for the returned URL, and recheck refreshes KYC.
 */
package org.brametia.africa.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import org.brametia.africa.ui.ramp.VerifyScreen

internal class VerifyRouteContent(
    val nav: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        val vm = buyViewModel(nav, entry)
        val state = vm.state.collectAsStateWithLifecycle()
        // The effect is keyed on verified, so it restarts each time that flag changes. It gets the
        // live state holder rather than a snapshot.
        LaunchedEffect(state.value.verified, block = VerifiedPopEffect(nav, state))
        VerifyScreen(
            state = vm.verifyState(),
            onBack = { nav.popBackStack() },
            onContinue = { url -> nav.navigate(PartnerWidget(url)) },
            onRecheck = vm::refreshKyc,
        )
    }
}
