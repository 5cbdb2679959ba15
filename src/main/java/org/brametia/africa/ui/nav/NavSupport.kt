/*
 * Composable helpers that take app-wide objects from the composition's Context: the AfricaApp
 * graph, a biometric key authenticator tied to the hosting activity, and a MoneyViewModel built
 * from that graph's members.
 */
package org.brametia.africa.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import org.brametia.africa.AfricaApp
import org.brametia.africa.Graph
import org.brametia.africa.chain.KeyAuthenticator
import org.brametia.africa.ui.money.BiometricAuthenticator
import org.brametia.africa.ui.money.MoneyViewModel

@Composable
fun rememberGraph(): Graph {
    val context = LocalContext.current
    // Keyed on context, so the graph is looked up again only when the Context changes.
    return remember(context) { (context.applicationContext as AfricaApp).graph }
}

@Composable
fun rememberAuthenticator(): KeyAuthenticator {
    // The cast throws if the composition is not hosted by a FragmentActivity.
    val activity = LocalContext.current as FragmentActivity
    return remember(activity) { BiometricAuthenticator(activity) }
}

/** MoneyViewModel built by an explicit ViewModelProvider.Factory from the AfricaApp graph. */
@Composable
fun moneyViewModel(): MoneyViewModel = viewModel(factory = object : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // The Application comes from the creation extras; if it is absent, creation fails with
        // IllegalStateException.
        val app = extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]
            ?: throw IllegalStateException("no Application in CreationExtras")
        val g = (app as AfricaApp).graph
        return MoneyViewModel(
            money = g.money,
            keyPolicy = { g.keyStore.policy() },
            revalidate = g.revalidate,
            ledgerRepository = g.ledger,
            claims = g.claims,
        ) as T
    }
})
