/*
 * Shows the buy-order status screen for one navigation entry. It takes the order id from the
 * entry's BuyStatusRoute and has the shared buy view model watch that order while the entry is on
 * screen. Status from orderStatus feeds BuyStatusScreen, whose callbacks pop back to Money or Buy,
 * or navigate onward.
 */
package org.brametia.africa.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import org.brametia.africa.ui.ramp.BuyStatusScreen

internal class CashInBuyStatusContent(private val nav: NavHostController) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val buyViewModel = buyViewModel(nav, entry)
        val status by buyViewModel.orderStatus.collectAsStateWithLifecycle()
        val orderId = entry.toRoute<BuyStatusRoute>().orderId
        // Keyed on orderId, so a new id disposes the old watch before starting another. An empty
        // id starts no watch, but dispose still calls stopWatching.
        DisposableEffect(key1 = orderId) {
            if (orderId.isNotEmpty()) buyViewModel.watch(orderId)
            onDispose { buyViewModel.stopWatching() }
        }
        val onPopBack: () -> Unit = {
            nav.popBackStack(Money, inclusive = false)
        }
        // The view model is reset before popping, so Buy opens with cleared state and stays on the
        // stack.
        val onStartOver: () -> Unit = {
            buyViewModel.startOver()
            nav.popBackStack(Buy, inclusive = false)
        }
        val onConversations = {
            nav.navigate(Conversations) { popUpTo<Money>() }
        }
        // Money itself is popped and then pushed again, leaving one fresh Money entry on top.
        val onMoney = {
            nav.navigate(Money) { popUpTo<Money> { inclusive = true } }
        }
        BuyStatusScreen(
            state = status,
            onBack = onPopBack,
            onRetry = onStartOver,
            onCarryOn = onConversations,
            onBalance = onMoney,
        )
    }
}
