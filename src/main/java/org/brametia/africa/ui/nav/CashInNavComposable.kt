package org.brametia.africa.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import org.brametia.africa.ui.kit.LocalOnline
import org.brametia.africa.ui.ramp.BuyScreen
import org.brametia.africa.ui.ramp.BuyViewModel

/** Cash-in destination: wires the buy view model to [BuyScreen]. */
private class CashInNavComposable(
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val vm: BuyViewModel = buyViewModel(nav, entry)
        val s by vm.state.collectAsStateWithLifecycle()
        val url by vm.verifyUrl.collectAsStateWithLifecycle()
        val opened by vm.opened.collectAsStateWithLifecycle()
        val online = LocalOnline.current
        // Keyed on online, so this reruns whenever connectivity changes. The leg is marked Intake
        // first, then options load when online; otherwise the offline buy state is entered.
        LaunchedEffect(online) {
            vm.markLeg(RampLeg.Intake)
            if (online) vm.loadIntakeOptions() else vm.enterBuyOffline()
        }
        LaunchedEffect(Unit) { vm.resumePending() }
        // Encoding keeps characters inside the url from breaking the route's own query. A null url
        // navigates nowhere; a url is consumed first, so coming back does not navigate again.
        LaunchedEffect(url) { url?.let { vm.consumeVerifyUrl(); nav.navigate("${Routes.VERIFY}?url=${android.net.Uri.encode(it)}") } }
        // A pending opened link is consumed once, then the rail screen is shown.
        LaunchedEffect(opened) {
            if (opened != null) { vm.consumeOpened(); nav.navigate(BuyRail) }
        }
        BuyScreen(
            state = s,
            onBack = { nav.popBackStack() },
            onAmount = vm::onKey, onPreset = vm::onPreset, onCountry = vm::onCountry,
            onProvider = vm::onProvider,
            onCashIn = vm::cashIn,
        )
    }
}
