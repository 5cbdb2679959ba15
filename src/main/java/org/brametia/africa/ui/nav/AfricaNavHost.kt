package org.brametia.africa.ui.nav

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import org.brametia.africa.ui.kit.KitNavBar
import org.brametia.africa.ui.kit.KitTab

/**
 * The whole app's navigation graph. It starts on sign-in, or on Conversations when
 * [startSignedIn] is set. The bottom bar is shown below the graph whenever the current
 * route belongs to one of the tabs (`KitTab` in `kit/`), and tapping a tab moves to that
 * tab's route (`switchTab`).
 */
@Composable
fun AfricaNavHost(
    startSignedIn: Boolean,
    modifier: Modifier = Modifier,
    navController: NavHostController = rememberNavController(),
    claimSecret: String? = null,
    onClaimHandled: () -> Unit = {},
    focus: FocusStore = remember { FocusStore() },
) {
    // A scanned claim: open it, but only when already signed in. The caller is told once
    // it has been routed, so it can clear its copy.
    LaunchedEffect(claimSecret, startSignedIn) {
        // A null claim returns here without calling onClaimHandled, so there is nothing for the
        // caller to clear.
        val secret = claimSecret ?: return@LaunchedEffect
        // While signed out the claim is left pending; startSignedIn is an effect key, so signing
        // in reruns this and routes it.
        if (startSignedIn) {
            navController.navigate(Claim(secret))
            // Called only after navigate, so the caller never drops a claim that was not routed.
            onClaimHandled()
        }
    }
    // The tab the live destination belongs to, if any; null hides the bar.
    val entry by navController.currentBackStackEntryAsState()
    // Null before the graph has a destination, which maps to no tab and hides the bar.
    val dest = entry?.destination?.route
    val tab = tabFor(dest)

    Column(modifier.fillMaxSize()) {
        // The graph takes all the space above the bar; while the bar is shown, the
        // navigation-bar insets are consumed here so the routes do not pad for them again.
        NavHost(
            navController,
            startDestination = if (startSignedIn) Conversations else SignIn,
            modifier = Modifier.weight(1f).consumeWindowInsets(
                if (tab != null) WindowInsets.navigationBars else WindowInsets(),
            ),
        ) {
            loopNav(navController)
            conversationsNav(navController, focus)
            moneyNav(navController)
            cashInNav(navController)
            pointsNav(navController)
            youNav(navController)
        }
        // One bar for the whole app, hidden wherever the route belongs to no tab.
        if (tab != null) {
            // Tapping the already selected tab does nothing, so its route is not navigated to
            // again.
            KitNavBar(
                selected = tab,
                onSelect = { if (it != tab) navController.switchTab(it) },
            )
        }
    }
}

/** Tapping a tab opens that tab's route, popping back to Conversations first and keeping
 * at most one copy of the route on top of the stack.
 */
fun NavHostController.switchTab(tab: KitTab) =
    navigate(destinationFor(tab)) {
        // Not inclusive, so Conversations stays on the stack: back from any tab returns there, and
        // switching tabs never grows the stack.
        popUpTo(Conversations)
        // Repeated taps reuse the route already on top instead of stacking copies.
        launchSingleTop = true
    }
