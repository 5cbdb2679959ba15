/*
 * Registers three composable destinations on a navigation graph. Each one builds its ViewModel
 * through graphViewModelFactory from the members of g, collects that ViewModel's state, and hands
 * the screen callbacks that either navigate with nav or forward to ViewModel methods.
 */
package org.brametia.africa.ui.nav

import android.content.Intent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import org.brametia.africa.ui.kit.LocalOnline
import org.brametia.africa.ui.points.INVITE_SHARE_TEXT
import org.brametia.africa.ui.points.InviteFriendScreen
import org.brametia.africa.ui.points.PointsScreen
import org.brametia.africa.ui.points.PointsViewModel
import org.brametia.africa.ui.points.RedeemScreen
import org.brametia.africa.ui.points.RedeemViewModel
import org.brametia.africa.ui.points.ReferralsViewModel
import org.brametia.africa.ui.vm.graphViewModelFactory

// The three points destinations: Points, PointsRedeem and PointsInvite,
// each with its graph-scoped ViewModel.
fun NavGraphBuilder.pointsNav(nav: NavHostController) {
    composable<Points> {
        // Inside a destination, viewModel() is tied to that back-stack entry, so the factory runs
        // only when the entry has no PointsViewModel yet and recompositions reuse it.
        val vm = viewModel<PointsViewModel>(factory = graphViewModelFactory { g -> PointsViewModel(g.points, g.revalidate) })
        val state by vm.state.collectAsStateWithLifecycle()
        // The Unit key keeps this from re-running on recomposition, but it runs again whenever the
        // destination comes back into composition, such as when the user returns from CashIn.
        LaunchedEffect(Unit) { vm.refresh() }
        PointsScreen(
            state = state,
            onBuy = { nav.navigate(CashIn) },
            onSendMoney = { nav.navigate(Contacts(ContactsPurpose.PAY)) },
            onInvite = { nav.navigate(PointsInvite) },
            onRedeem = { nav.navigate(PointsRedeem) },
        )
    }
    composable<PointsRedeem> {
        val vm = viewModel<RedeemViewModel>(factory = graphViewModelFactory { g ->
            RedeemViewModel(g.points, g.settings, g.session.phone, g.revalidate)
        })
        // Collection pauses while the lifecycle is below STARTED, so no state is gathered while
        // the app is in the background.
        val state by vm.state.collectAsStateWithLifecycle()
        val online = LocalOnline.current
        // Reloads whenever connectivity changes.
        LaunchedEffect(online) {
            // setOnline comes before refresh so the reload sees the new connectivity value. For
            // example, going from false to true calls both methods with true.
            vm.setOnline(online)
            vm.refresh()
        }
        RedeemScreen(
            state = state,
            onBack = { nav.popBackStack() },
            onOperator = vm::onOperator,
            onRedeem = vm::redeem,
            onAgain = vm::again,
        )
    }
    composable<PointsInvite> {
        val vm = viewModel<ReferralsViewModel>(factory = graphViewModelFactory { g -> ReferralsViewModel(g.points, g.revalidate) })
        val response by vm.state.collectAsStateWithLifecycle()
        // The context is needed both to resolve the share text resource and to start the chooser
        // activity.
        val context = LocalContext.current
        InviteFriendScreen(
            referrals = response,
            onBack = { nav.popBackStack() },
            onSendMoney = { nav.navigate(Contacts(ContactsPurpose.PAY)) },
            onShare = {
                val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(
                    Intent.EXTRA_TEXT,
                    context.getString(INVITE_SHARE_TEXT),
                )
                context.startActivity(Intent.createChooser(share, null))
            },
        )
    }
}
