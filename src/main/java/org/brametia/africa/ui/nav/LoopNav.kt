package org.brametia.africa.ui.nav

import android.content.Intent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import org.brametia.africa.ui.auth.SetupScreen
import org.brametia.africa.ui.auth.SetupViewModel
import org.brametia.africa.ui.claims.ClaimScreen
import org.brametia.africa.ui.claims.ClaimViewModel
import org.brametia.africa.ui.claims.InviteScreen
import org.brametia.africa.ui.claims.InviteSentScreen
import org.brametia.africa.ui.claims.InviteSentViewModel
import org.brametia.africa.ui.claims.InviteViewModel
import org.brametia.africa.core.Outcome
import org.brametia.africa.data.remote.BalanceResponse
import org.brametia.africa.ui.kit.LocalOnline
import org.brametia.africa.ui.vm.graphViewModelFactory
import java.util.Locale

fun NavGraphBuilder.loopNav(nav: NavHostController) {
    composable<SignIn> {
        val vm: SetupViewModel = viewModel(factory = graphViewModelFactory { g ->
            SetupViewModel(g.auth, g.session, g.settings, { g.keyStore.policy() }, g::claimSpendKey, { g.pushTokens.registerIfNeeded() })
        })
        // Re-check the screen lock on every return to the foreground, not only on launch.
        LifecycleResumeEffect(Unit) {
            vm.checkLockScreen()
            // LifecycleResumeEffect requires a pause/dispose block; the lock check has nothing to
            // undo.
            onPauseOrDispose { }
        }
        // Sign-in is dropped from the back stack, so Back from conversations does not return here.
        SetupScreen(vm, onSignedIn = { nav.navigate(Conversations) { popUpTo(SignIn) { inclusive = true } } })
    }

    composable<Claim> { entry ->
        val args: Claim = entry.toRoute()
        val auth = rememberAuthenticator()
        val vm: ClaimViewModel = viewModel(factory = graphViewModelFactory { g ->
            ClaimViewModel(g.claims, g.claimInbox, { g.claims.escrow },
                { (g.money.account() as? Outcome.Ok)?.value?.address }, g.revalidate)
        })
        val state by vm.state.collectAsStateWithLifecycle()
        val senderName by vm.senderName.collectAsStateWithLifecycle()
        // Parse the secret once per deep link.
        LaunchedEffect(args.secret) { vm.open(args.secret) }
        ClaimScreen(
            state = state,
            senderName = senderName ?: args.senderName,
            onCollect = { vm.collect(auth) },
            onDismiss = {
                vm.dismiss()
                nav.popBackStack()
            },
        )
    }

    composable<Invite> { entry ->
        val args: Invite = entry.toRoute()
        val auth = rememberAuthenticator()
        val online = LocalOnline.current
        val vm: InviteViewModel = viewModel(factory = graphViewModelFactory { g ->
            InviteViewModel(g.claims, { spendableOf(g.money.balance()) }, g.revalidate, g.claimRecipients, args.handle, args.name)
        })
        val state by vm.state.collectAsStateWithLifecycle()
        val sent by vm.sent.collectAsStateWithLifecycle()

        // Keep the view model in step with connectivity.
        LaunchedEffect(online) { vm.setOnline(online) }

        // Once the invite has been sent, move on to the sent screen in place of this form.
        LaunchedEffect(sent) {
            // A null value means nothing has been sent yet, so the effect does nothing until a
            // claim id arrives.
            val claimId = sent ?: return@LaunchedEffect
            // The sent value is consumed before navigating so the same claim does not trigger a
            // second navigation.
            vm.consumeSent()
            // Removing the form from the back stack means Back from the sent screen skips it.
            nav.navigate(InviteSent(claimId = claimId)) { popUpTo<Invite> { inclusive = true } }
        }

        InviteScreen(
            state = state,
            onKind = vm::onKind,
            onHandle = vm::onHandle,
            onKey = vm::onKey,
            onSend = {
                // The phone's region, when it is a two-letter country code.
                val region = Locale.getDefault().country.takeIf { it.length == 2 }
                vm.send(auth, region = region)
            },
            onBack = { nav.popBackStack() },
        )
    }

    composable<InviteSent> { entry ->
        val args: InviteSent = entry.toRoute()
        val auth = rememberAuthenticator()
        val context = LocalContext.current
        val vm: InviteSentViewModel = viewModel(factory = graphViewModelFactory { g ->
            InviteSentViewModel(args.claimId, g.claims, g.claimRecipients, g.revalidate)
        })
        val state by vm.state.collectAsStateWithLifecycle()

        InviteSentScreen(
            state = state,
            onBack = { nav.popBackStack() },
            onTakeBack = { vm.takeBack(auth) },
            onShare = {
                // Share the invite link through the system chooser.
                val link = state.shareLink ?: return@InviteSentScreen
                val send = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    // The shared text is the localised nudge, one space, then the link.
                    putExtra(Intent.EXTRA_TEXT, context.getString(vm.nudgeText()) + " " + link)
                }
                context.startActivity(Intent.createChooser(send, null))
            },
        )
    }
}

/** The spendable base units and their decimals; nothing spendable when the balance can't be read. */
private fun spendableOf(balance: Outcome<BalanceResponse>): Pair<Long, Int> =
    (balance as? Outcome.Ok)?.value?.let { (it.spendable.toLongOrNull() ?: 0L) to it.decimals } ?: (0L to 6)
