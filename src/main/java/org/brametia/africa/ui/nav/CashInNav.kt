package org.brametia.africa.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation
import org.brametia.africa.AfricaApp
import org.brametia.africa.ui.kit.LocalOnline
import org.brametia.africa.ui.ramp.BuyScreen
import org.brametia.africa.ui.ramp.BuyViewModel

/**
 * The CashIn (buy) sub-graph: buy, verification, partner widget, rail and
 * status screens.
 */
fun NavGraphBuilder.cashInNav(nav: NavHostController) {
    navigation<CashIn>(startDestination = Buy) {
        composable<Buy> { entry ->
            val vm = buyViewModel(nav, entry)
            val online = LocalOnline.current
            val state by vm.state.collectAsState()
            val verifyUrl by vm.verifyUrl.collectAsState()
            val opened by vm.opened.collectAsState()

            // This re-runs on every connectivity change, so the view model always holds the latest
            // value.
            LaunchedEffect(online) {
                vm.setOnline(online)
            }

            // Refresh the KYC status whenever the screen comes on-stack.
            LaunchedEffect(vm) {
                vm.refreshKyc()
            }

            // One-shot: when a verify URL appears, clear it and navigate to [BuyVerify].
            LaunchedEffect(verifyUrl) {
                if (verifyUrl != null) {
                    // Clear the URL before navigating, so that coming back to Buy or recomposing
                    // does not re-fire this effect and push BuyVerify a second time.
                    vm.consumeVerifyUrl()
                    nav.navigate(BuyVerify)
                }
            }

            // An opened order is consumed once, then the rail screen is shown.
            LaunchedEffect(opened) {
                if (opened != null) { vm.consumeOpened(); nav.navigate(BuyRail) }
            }

            BuyScreen(
                state = state,
                onBack = { nav.popBackStack() },
                onKey = vm::onKey, onPreset = vm::onPreset, onCountry = vm::onCountry,
                onProvider = vm::onProvider,
                onContinue = vm::openBuy,
            )
        }
        composable<BuyVerify> { entry ->
            with(VerifyRouteContent(nav)) { invoke(entry) }
        }
        composable<PartnerWidget> { entry ->
            with(PartnerWidgetRouteContent(nav)) { invoke(entry) }
        }
        composable<BuyRail> { entry ->
            with(BuyRailRouteContent(nav)) { invoke(entry) }
        }
        composable<BuyStatusRoute> { entry ->
            CashInBuyStatusContent(nav)(this, entry)
        }
    }
}

/**
 * The buy screens share one [BuyViewModel] scoped to the CashIn sub-graph's
 * back-stack entry, so it lives as long as the graph does. The factory takes
 * the ramp, settings and phone from the app's graph, reached through the
 * Application in CreationExtras.
 */
@Composable
internal fun buyViewModel(nav: NavHostController, entry: NavBackStackEntry): BuyViewModel {
    // The lookup throws if CashIn is not on the back stack. Keying on entry repeats it only when
    // the destination entry changes.
    val graphEntry = remember(entry) { nav.getBackStackEntry(CashIn) }
    val factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            val app = extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]
                ?: error("no Application in CreationExtras")
            // Any Application other than AfricaApp fails here with a ClassCastException.
            val graph = (app as AfricaApp).graph
            return BuyViewModel(graph.ramp, graph.settings, graph.session.phone) as T
        }
    }
    // The factory is used only when no BuyViewModel exists yet in the CashIn entry's store, so
    // building a new factory object on each recomposition is harmless.
    return viewModel(viewModelStoreOwner = graphEntry, factory = factory)
}
