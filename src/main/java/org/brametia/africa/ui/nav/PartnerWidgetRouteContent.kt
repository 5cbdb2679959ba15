/*
 * Shows the partner widget for the URL carried in the typed route, titled with the provider name
 * from the shared buy view model. Both exits refresh KYC before navigating: back pops one entry,
 * while hand-back returns to Buy and keeps it on the stack.
 */
package org.brametia.africa.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import org.brametia.africa.BuildConfig
import org.brametia.africa.ui.ramp.PartnerWidgetScreen

internal class PartnerWidgetRouteContent(
    val nav: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        val vm = buyViewModel(nav, entry)
        val state = vm.state.collectAsStateWithLifecycle()
        // The URL is the one pushed by the verify screen's onContinue.
        val url = entry.toRoute<PartnerWidget>().url
        PartnerWidgetScreen(
            url = url,
            providerName = state.value.providerName,
            onBack = {
                vm.refreshKyc()
                nav.popBackStack()
            },
            debugBuild = BuildConfig.DEBUG,
            onHandBack = {
                vm.refreshKyc()
                nav.popBackStack(Buy, inclusive = false)
            },
        )
    }
}
