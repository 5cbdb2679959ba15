package org.brametia.africa.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import org.brametia.africa.ui.kit.LocalOnline
import org.brametia.africa.ui.ramp.BuyRailScreen

internal class BuyRailRouteContent(
    val nav: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        val vm = buyViewModel(nav, entry)
        val railState = vm.rail.collectAsStateWithLifecycle()
        // Connectivity is passed to the view model and into the rail state.
        val online = LocalOnline.current
        // Runs on first composition and again whenever connectivity changes, so the view model
        // sees each change.
        LaunchedEffect(online) { vm.setOnline(online) }
        // The online field is always replaced with the current value. onStartOver calls startOver
        // before returning to Buy, which stays on the stack.
        BuyRailScreen(
            state = railState.value.copy(online = online),
            onBack = { nav.popBackStack() },
            onPaid = {
                vm.orderId()?.let { order ->
                    nav.navigate(BuyStatusRoute(order))
                }
                // Without an order id there is nothing to track, so stay on the rail.
            },
            onStartOver = {
                vm.startOver()
                nav.popBackStack(Buy, inclusive = false)
            },
        )
    }
}
