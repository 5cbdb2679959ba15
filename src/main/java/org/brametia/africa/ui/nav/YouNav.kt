/*
 * Registers the Me section's destinations on a navigation graph; each one collects a view model's
 * flows and passes callbacks to its screen. You, Country, Language and Terms get their
 * YouViewModel through youViewModel, which stores it on the You back-stack entry. Handover, Vouch,
 * Blocked and ReportProblem each create their own view model on their own entry. Navigation that
 * follows a state change runs inside LaunchedEffect: sign-out clears the whole graph and opens
 * SignIn, a sent report swaps the form for ReportSent, and a completed handover updates the
 * session's user id.
 */
package org.brametia.africa.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import org.brametia.africa.AfricaApp
import org.brametia.africa.core.AppLocale
import org.brametia.africa.core.Outcome
import org.brametia.africa.core.findActivity
import org.brametia.africa.ui.kit.KitTab
import org.brametia.africa.ui.you.BlockedScreen
import org.brametia.africa.ui.you.BlockedViewModel
import org.brametia.africa.ui.you.CountryScreen
import org.brametia.africa.ui.you.HandoverScreen
import org.brametia.africa.ui.you.HandoverViewModel
import org.brametia.africa.ui.you.LanguageScreen
import org.brametia.africa.ui.you.RecoveryScreen
import org.brametia.africa.ui.you.ReportScreen
import org.brametia.africa.ui.you.ReportSentScreen
import org.brametia.africa.ui.you.ReportViewModel
import org.brametia.africa.ui.you.SecurityScreen
import org.brametia.africa.ui.you.TermsScreen
import org.brametia.africa.ui.you.VouchScreen
import org.brametia.africa.ui.you.YouScreen
import org.brametia.africa.ui.you.YouViewModel
import org.brametia.africa.ui.you.rememberAvatarPicker
import org.brametia.africa.ui.vm.graphViewModelFactory
import java.util.Locale

/**
 * The Me surface: YOU plus every screen pushed from it.
 *
 * The YouViewModel is shared between YOU and the screens it navigates to
 * (country, language, terms) by scoping it to the YOU back-stack entry: it
 * survives every pushed screen, then clears when Me leaves the back stack.
 */
fun NavGraphBuilder.youNav(nav: NavHostController) {
    composable<You> { entry ->
        val vm = youViewModel(nav, entry)
        val state by vm.state.collectAsStateWithLifecycle()
        val signedOut by vm.signedOut.collectAsStateWithLifecycle()
        // Keyed on the flag, so the effect runs again whenever it changes. Popping to the graph's
        // own id with inclusive empties the stack, so Back from SignIn cannot return to a
        // signed-in screen.
        LaunchedEffect(signedOut) {
            if (signedOut) {
                nav.navigate(SignIn) { popUpTo(nav.graph.id) { inclusive = true } }
            }
        }
        // The Unit key runs the refresh once each time this destination enters composition,
        // including on return from a pushed screen if it left composition.
        LaunchedEffect(Unit) { vm.refresh() }
        val context = LocalContext.current
        // Adopt the server value once it loads, unless a language was already chosen on this phone.
        LaunchedEffect(state.me?.language) {
            // If no activity can be found from the context, the server language is ignored for
            // this run.
            state.me?.language?.let { code ->
                context.findActivity()?.let { AppLocale.rememberFromServer(it, code) }
            }
        }
        // A chosen image goes to vm::setAvatar and a failed pick goes to vm::avatarFailed; the
        // picker is remembered across recompositions.
        val pickAvatar = rememberAvatarPicker(
            onPicked = vm::setAvatar,
            onFailed = vm::avatarFailed,
        )
        YouScreen(
            state = state,
            versionName = "0.1.17",
            onDisplayName = vm::setDisplayName,
            onDataSaver = vm::setDataSaver,
            onDiscoverable = vm::setDiscoverable,
            onCountry = { nav.navigate(Country) },
            onLanguage = { nav.navigate(Language) },
            onSecurity = { nav.navigate(Security) },
            onRecovery = { nav.navigate(Recovery) },
            onBlocked = { nav.navigate(Blocked) },
            onReport = { nav.navigate(ReportProblem) },
            onTerms = { nav.navigate(Terms) },
            onVouch = { nav.navigate(Vouch) },
            onHandover = { nav.navigate(Handover) },
            onPickAvatar = pickAvatar,
            onRemoveAvatar = vm::removeAvatar,
            onSignOut = vm::signOut,
        )
    }

    // Security has no view model. It only opens the Blocked, ReportProblem and Recovery
    // destinations.
    composable<Security> {
        SecurityScreen(
            onBack = nav::popBackStack,
            onBlocked = { nav.navigate(Blocked) },
            onReport = { nav.navigate(ReportProblem) },
            onRecovery = { nav.navigate(Recovery) },
        )
    }

    composable<Recovery> {
        val graph = rememberGraph()
        RecoveryScreen(
            phone = graph.session.phone.orEmpty(),
            onBack = nav::popBackStack,
            onHandover = { nav.navigate(Handover) },
        )
    }

    composable<Handover> {
        // Only a two-letter country code is kept. For example, "KE" is passed through, while an
        // empty or three-character country becomes null.
        val region = Locale.getDefault().country.takeIf { it.length == 2 }
        // Without an explicit owner, this model is stored on the Handover entry, so it is separate
        // from the instance Vouch creates.
        val vm: HandoverViewModel = viewModel(factory = graphViewModelFactory { HandoverViewModel(it.handovers, region) })
        val state by vm.state.collectAsStateWithLifecycle()
        val busy by vm.busy.collectAsStateWithLifecycle()
        // A completed move replaced this number's account: the session takes the one the server now reports.
        val graph = rememberGraph()
        // Each time state changes and is Completed, the current account is fetched. Only an
        // Outcome.Ok result overwrites the session's userId; any other outcome leaves the session
        // unchanged.
        LaunchedEffect(state) { if (state is HandoverViewModel.State.Completed) (graph.settings.me() as? Outcome.Ok)?.let { graph.session.userId = it.value.id } }
        HandoverScreen(
            state = state,
            busy = busy,
            onOldPhone = vm::onOldPhone,
            onPath = vm::open,
            onCode = vm::verifyOldNumber,
            onComplete = vm::complete,
            onCancel = vm::cancel,
            onBack = nav::popBackStack,
        )
    }

    composable<Vouch> {
        // Built without a region. It lives only as long as the Vouch entry.
        val vm: HandoverViewModel = viewModel(factory = graphViewModelFactory { HandoverViewModel(it.handovers) })
        val chats by vm.attestable.collectAsStateWithLifecycle()
        VouchScreen(
            chats = chats,
            onIssue = vm::vouchFor,
            onBack = nav::popBackStack,
        )
    }

    composable<Country> { entry ->
        val vm = youViewModel(nav, entry)
        val state by vm.state.collectAsStateWithLifecycle()
        CountryScreen(
            markets = state.pickerMarkets,
            selected = state.countryCode,
            locale = Locale.getDefault(),
            onSelect = { code ->
                vm.setCountry(code)
                nav.popBackStack()
            },
            onBack = nav::popBackStack,
        )
    }

    composable<Language> { entry ->
        val vm = youViewModel(nav, entry)
        vm.state.collectAsStateWithLifecycle()
        val context = LocalContext.current
        // Read from AppLocale on every recomposition, so the screen shows the tag applied by the
        // most recent pick.
        val currentTag = AppLocale.current(context)
        LanguageScreen(
            currentTag = currentTag,
            onPick = { tag ->
                vm.setLanguage(tag)
                AppLocale.apply(context.findActivity(), tag)
            },
            onBack = nav::popBackStack,
        )
    }

    composable<Blocked> {
        // The factory receives the app graph and passes its settings and actions to the model.
        val vm: BlockedViewModel = viewModel(factory = graphViewModelFactory { BlockedViewModel(it.settings, it.actions) })
        val state by vm.state.collectAsStateWithLifecycle()
        BlockedScreen(
            state = state,
            onUnblock = vm::unblock,
            onBack = nav::popBackStack,
        )
    }

    composable<ReportProblem> {
        // The model reads people and actions from the graph; state.sent drives the redirect below.
        val vm: ReportViewModel = viewModel(factory = graphViewModelFactory { ReportViewModel(it.people, it.actions) })
        val state by vm.state.collectAsStateWithLifecycle()
        // ReportSent replaces the form, so Back from it does not land on a sent form that would
        // push ReportSent again.
        LaunchedEffect(state.sent) { if (state.sent) nav.navigate(ReportSent) { popUpTo(ReportProblem) { inclusive = true } } }
        ReportScreen(
            state = state,
            onReason = vm::onReason,
            onPerson = vm::onPerson,
            onSend = vm::send,
            onBlocked = { nav.navigate(Blocked) },
            onBack = nav::popBackStack,
        )
    }

    composable<ReportSent> {
        ReportSentScreen(
            onBlocked = { nav.navigate(Blocked) { popUpTo(You) } },
            onChats = { nav.switchTab(KitTab.Chats) },
        )
    }

    composable<Terms> { entry ->
        val vm = youViewModel(nav, entry)
        val state by vm.state.collectAsStateWithLifecycle()
        // Uses countryLabel from the shared state, so it reflects a country chosen on the Country
        // screen during the same visit.
        TermsScreen(
            onBack = nav::popBackStack,
            countryName = state.countryLabel,
        )
    }
}

/**
 * Resolves the You entry once per caller entry and asks that entry's ViewModelStore for a
 * YouViewModel. The factory runs only when the store holds none yet; later callers receive the
 * existing instance.
 */
@Composable
private fun youViewModel(
    nav: NavHostController,
    entry: NavBackStackEntry,
): YouViewModel {
    // Fall back to the current entry instead of throwing when You is not on
    // the back stack.
    val rootEntry = remember(entry) {
        // getBackStackEntry throws when You is absent. In that case the model is stored on the
        // caller's own entry and is not shared.
        runCatching { nav.getBackStackEntry(You) }.getOrElse { entry }
    }
    val factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            // Reads the Application from the extras passed in by the back-stack entry; if it is
            // missing, error throws IllegalStateException.
            val app = extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]
                ?: error("no Application in CreationExtras")
            // The cast throws ClassCastException if the Application is not AfricaApp.
            val g = (app as AfricaApp).graph
            // The phone and deviceId values are read once, when the model is created. Session
            // changes made later are not seen by this instance.
            return YouViewModel(
                settings = g.settings,
                handovers = g.handovers,
                phone = g.session.phone.orEmpty(),
                deviceId = g.session.deviceId,
                g::forgetAccount,
                g.avatars::forget,
            ) as T
        }
    }
    // Passing rootEntry as the owner is what makes the pushed screens share the model and ties its
    // lifetime to that entry.
    return viewModel(viewModelStoreOwner = rootEntry, factory = factory)
}
