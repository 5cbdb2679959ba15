package org.brametia.africa.ui.nav

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import kotlin.coroutines.cancellation.CancellationException
import org.brametia.africa.data.repo.LedgerEntry
import androidx.compose.ui.text.input.TextFieldValue
import org.brametia.africa.ui.kit.LocalOnline
import org.brametia.africa.ui.money.CashOutScreen
import org.brametia.africa.ui.money.CashOutViewModel
import org.brametia.africa.ui.money.MoneyScreen
import org.brametia.africa.ui.money.MoneyViewModel
import org.brametia.africa.ui.money.MovementScreen
import org.brametia.africa.ui.money.PayScreen
import org.brametia.africa.ui.money.ReceiveScreen
import org.brametia.africa.ui.money.SettlingScreen
import org.brametia.africa.ui.money.SettlingViewModel
import org.brametia.africa.ui.money.openScreenLockSettings
import org.brametia.africa.ui.vm.graphViewModelFactory

/** The money section: balance and ledger, movement detail, receive, cash-out, settling and pay. */
fun NavGraphBuilder.moneyNav(nav: NavHostController) {
    composable<Money> {
        val moneyViewModel = moneyViewModel()
        val balance by moneyViewModel.balance.collectAsStateWithLifecycle()
        val ledger by moneyViewModel.ledger.collectAsStateWithLifecycle()
        val account by moneyViewModel.account.collectAsStateWithLifecycle()
        // An empty string when the session has no phone number.
        val phone = rememberGraph().session.phone.orEmpty()
        val authenticator = rememberAuthenticator()
        val isOnline = LocalOnline.current
        val context = LocalContext.current
        // Once online and unless the lock screen is required, sets the account up for this
        // phone's key when a known account can't send from it yet.
        LaunchedEffect(account.known, account.canSend, isOnline, balance.lockScreenRequired) {
            if (!isOnline) return@LaunchedEffect
            try {
                if (!balance.lockScreenRequired) {
                    // Set-up is asked for only when the lock screen is not required, and only for a
                    // known account that cannot send.
                    if (account.known && !account.canSend) moneyViewModel.provision(authenticator)
                }
            } catch (error: CancellationException) {
                // Rethrown so that a key change or leaving the screen cancels this effect;
                // otherwise the catch-all below would swallow the cancellation.
                throw error
            } catch (_: Exception) {
                // Throttled or offline: left for the next run of this effect.
            }
        }
        // A resume re-reads balance and ledger.
        LifecycleResumeEffect(Unit) { moneyViewModel.refresh(); onPauseOrDispose { } }
        // Keyed on account so the callback picks up a changed tron address.
        val receive = remember(nav, phone, account) {
            { nav.navigate(Receive(phone = phone, tronAddress = account.tronAddress)) }
        }
        val pay = remember(nav) {
            { nav.navigate(Contacts(purpose = ContactsPurpose.PAY)) }
        }
        // The OS lock-screen settings, where the user sets a device PIN.
        val openLockSettings = remember(context) { { openScreenLockSettings(context) } }
        val topUp = remember(nav) { { nav.navigate(CashIn) } }
        val cashOut = remember(nav) { { nav.navigate(CashOut) } }
        val openMovement = remember(nav) { { entry: LedgerEntry -> nav.navigate(Movement(entry.id)) } }
        MoneyScreen(
            state = balance,
            onReceive = receive,
            onSend = pay,
            online = isOnline,
            onSetScreenLock = openLockSettings,
            ledger = ledger,
            onBuy = topUp,
            onCashOut = cashOut,
            onMovement = openMovement,
        )
    }
    composable<Movement> { backStackEntry ->
        val route = backStackEntry.toRoute<Movement>()
        val entryId = route.entryId
        // The ledger and take-back state come from money's own view model.
        val moneyViewModel = moneyViewModel()
        val ledger by moneyViewModel.ledger.collectAsStateWithLifecycle()
        val takingBack by moneyViewModel.takingBack.collectAsStateWithLifecycle()
        val movementRefusal by moneyViewModel.movementRefusal.collectAsStateWithLifecycle()
        val authenticator = rememberAuthenticator()
        // Null while the ledger holds no entry with this id, for example before it has loaded; the
        // screen receives that null.
        val entry = ledger.entries.firstOrNull { it.id == entryId }
        val back: () -> Unit = remember(nav) { { nav.popBackStack() } }
        val openChat = remember(nav, entry) {
            { conversationId: String ->
                nav.navigate(Chat(conversationId, entry?.title.orEmpty(), entry?.counterpartyId.orEmpty(), entry?.isGroup == true))
            }
        }
        val reclaim = remember(entry, moneyViewModel, authenticator) {
            { entry?.claimId?.let { moneyViewModel.takeBack(authenticator, it) } ?: Unit }
        }
        val settle = remember(nav) { { orderId: String -> nav.navigate(Settling(orderId)) } }
        MovementScreen(entry, back, Modifier, takingBack, movementRefusal, openChat, reclaim, settle)
    }
    composable<Receive> { backStackEntry ->
        val route = backStackEntry.toRoute<Receive>()
        val phone = route.phone
        val tronAddress = route.tronAddress
        val back: () -> Unit = remember(nav) { { nav.popBackStack() } }
        ReceiveScreen(
            phone = phone,
            tronAddress = tronAddress,
            onBack = back,
        )
    }
    composable<CashOut> {
        val isOnline = LocalOnline.current
        val authenticator = rememberAuthenticator()
        val uriHandler = LocalUriHandler.current
        // Owner-scoped view model built from the graph.
        val cashOutViewModel = viewModel<CashOutViewModel>(factory = graphViewModelFactory { graph -> CashOutViewModel(graph.ramp, graph.money, graph.session.phone) })
        val state by cashOutViewModel.state.collectAsStateWithLifecycle()
        val started by cashOutViewModel.started.collectAsStateWithLifecycle()
        // Tells the view model whether it is online.
        LaunchedEffect(isOnline) { cashOutViewModel.setOnline(isOnline) }
        // Once started, hand off to the settling screen.
        LaunchedEffect(started) {
            started?.let { orderId ->
                nav.navigate(Settling(orderId))
                // Consumed after navigating so that a later run of this effect does not hand the
                // same order off a second time.
                cashOutViewModel.consumeStarted()
            }
        }
        val back: () -> Unit = remember(nav) { { nav.popBackStack() } }
        // Remembered so the same function instances reach the screen on every recomposition.
        val amountChange = remember(cashOutViewModel) { cashOutViewModel::onAmountChange }
        val country = remember(cashOutViewModel) { cashOutViewModel::onCountry }
        val destination = remember(cashOutViewModel) { cashOutViewModel::onDestination }
        val provider = remember(cashOutViewModel) { cashOutViewModel::onProvider }
        // Opens the verification URL.
        val openRedirect = remember(uriHandler) { { url: String -> uriHandler.openUri(url) } }
        val recheck = remember(cashOutViewModel) { cashOutViewModel::refreshKyc }
        val commit = remember(cashOutViewModel, authenticator) { { cashOutViewModel.commit(authenticator) } }
        CashOutScreen(
            state = state,
            onBack = back,
            onAmountChange = amountChange,
            onCountry = country,
            onDestination = destination,
            onProvider = provider,
            onVerify = openRedirect,
            onRecheck = recheck,
            onCommit = commit,
        )
    }
    composable<Settling> { backStackEntry ->
        val route = backStackEntry.toRoute<Settling>()
        // Owner-scoped view model built from the graph for this route.
        val settlingViewModel = viewModel<SettlingViewModel>(factory = graphViewModelFactory { graph -> SettlingViewModel(graph.ramp, graph.money, route.orderId) })
        val orderState by settlingViewModel.state.collectAsStateWithLifecycle()
        val back: () -> Unit = remember(nav) { { nav.popBackStack() } }
        // Pushes a new CashOut on top of the stack rather than returning to an earlier one.
        val retry = remember(nav) { { nav.navigate(CashOut) } }
        val toMessages = remember(nav) {
            { nav.navigate(Conversations) { popUpTo<Money>() } }
        }
        // Inclusive drops the old Money entry as well, so the stack ends with a single fresh Money
        // rather than two.
        val toMoney = remember(nav) { { nav.navigate(Money) { popUpTo<Money> { inclusive = true } } } }
        SettlingScreen(
            state = orderState,
            onBack = back,
            onRetry = retry,
            onCarryOn = toMessages,
            onBalance = toMoney,
        )
    }
    composable<Pay> { backStackEntry ->
        val route = backStackEntry.toRoute<Pay>()
        val moneyViewModel = moneyViewModel()
        val pay by moneyViewModel.pay.collectAsStateWithLifecycle()
        val sent by moneyViewModel.sent.collectAsStateWithLifecycle()
        val authenticator = rememberAuthenticator()
        val isOnline = LocalOnline.current
        val conversationId = route.conversationId
        // Opens the pay cycle for the route once online.
        LaunchedEffect(conversationId, isOnline) {
            // This reruns whenever connectivity returns, and going offline does not cancel a pay
            // cycle already begun.
            if (isOnline) moneyViewModel.startPay(recipientName = route.recipientName, online = isOnline)
        }
        // Once sent, leave the pay screen.
        LaunchedEffect(sent) {
            if (sent) {
                // Consumed before popping, so the flag does not pop a second screen on the next
                // run.
                moneyViewModel.consumeSent()
                nav.popBackStack()
            }
        }
        val amountChange = remember(moneyViewModel) { { text: TextFieldValue -> moneyViewModel.onAmountChange(text) } }
        val messageChange = remember(moneyViewModel) { { text: TextFieldValue -> moneyViewModel.onNoteChange(text) } }
        // An empty toUserId is sent as null.
        val send = remember(moneyViewModel, authenticator, route) { { moneyViewModel.send(authenticator, route.conversationId, route.toUserId.ifEmpty { null }) } }
        val cancel: () -> Unit = remember(nav) { { nav.popBackStack() } }
        PayScreen(
            pay = pay,
            onAmountChange = amountChange,
            onMessageChange = messageChange,
            onSend = send,
            onCancel = cancel,
        )
    }
}
