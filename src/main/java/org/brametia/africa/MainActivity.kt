package org.brametia.africa

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.brametia.africa.claims.ClaimLink
import org.brametia.africa.core.AppLocale
import org.brametia.africa.core.ConnectivityMonitor
import org.brametia.africa.media.LocalAvatars
import org.brametia.africa.ui.kit.LocalOnline
import org.brametia.africa.ui.kit.enableTestTagsAsResourceIds
import org.brametia.africa.ui.nav.AfricaNavHost
import org.brametia.africa.ui.theme.AfricaTheme

class MainActivity : FragmentActivity() {
    /**
     * A claim secret from an opened link, waiting for the nav graph.
     * Cleared once the nav graph reports the claim as consumed.
     */
    private val incomingClaim = MutableStateFlow<String?>(null)

    // Per-app locale — apply the persisted choice before any resources
    // load.
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(AppLocale.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val graph = (application as AfricaApp).graph
        consume(intent)
        // With no link in the intent, a claim still pending in the inbox is reopened.
        if (incomingClaim.value == null) incomingClaim.value = graph.claimInbox.getPending()
        // Reconnection: whenever the network comes back while we're on
        // screen, trigger a revalidation. On transitions only — not on
        // the first callback.
        val connectivity = ConnectivityMonitor(this)
        lifecycleScope.launch {
            // Collection stops below STARTED, so changes while in the background are missed;
            // onStart signals on return instead.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Re-read each time the block restarts on STARTED, so a first emission that
                // matches the current state signals nothing; only an offline-to-online change
                // does.
                var wasOnline = connectivity.isOnline()
                connectivity.observe().collect { online ->
                    if (online && !wasOnline) graph.revalidate.signal()
                    wasOnline = online
                }
            }
        }
        setContent {
            val navController = rememberNavController()
            AfricaTheme {
                Surface(
                    modifier =
                        Modifier
                            .fillMaxSize()
                            .enableTestTagsAsResourceIds(),
                ) {
                    val claimSecret by incomingClaim.collectAsState()
                    // Connectivity, provided to every screen below.
                    val online by connectivity.observe()
                        .collectAsStateWithLifecycle(initialValue = connectivity.isOnline())
                    CompositionLocalProvider(
                        LocalAvatars provides graph.avatars,
                        LocalOnline provides online,
                    ) {
                    // Signed out → the welcome/claim flow.
                    // Signed in → the app itself.
                    // Re-read on each navigation, so signing in (which moves on to Conversations) is seen.
                    val signedIn = navController.currentBackStackEntryAsState().value.let { graph.session.isSignedIn }
                    // The same store instance is kept across recompositions.
                    val store = remember { graph.focus }
                    AfricaNavHost(
                        startSignedIn = signedIn,
                        navController = navController,
                        claimSecret = claimSecret,
                        onClaimHandled = { incomingClaim.value = null },
                        focus = store,
                    )
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Also runs right after onCreate, so the first launch revalidates too.
        val g = (application as AfricaApp).graph
        // Coming back to the foreground revalidates.
        g.revalidate.signal()
        // Register the push token with the server if needed.
        lifecycleScope.launch {
            // Runs on every start and is cancelled if the activity is destroyed.
            g.pushTokens.registerIfNeeded()
        }
    }

    // A deep link arriving while we're running comes here, not to
    // onCreate.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps later reads of intent on the newest link rather than the launch one.
        setIntent(intent)
        consume(intent)
    }

    /**
     * Pull a contact claim secret off the intent ([ClaimLink]) and leave
     * it for the nav graph to show the claim screen.
     */
    private fun consume(intent: Intent?) {
        val url = intent?.dataString
        // A missing URL or one without a secret leaves any pending claim untouched.
        val secret = ClaimLink.secretFrom(url) ?: return
        // Also remembered in the claim inbox.
        (application as AfricaApp).graph.claimInbox.remember(secret)
        // A StateFlow holds one value, so a newer secret replaces an unconsumed one, and setting
        // the same secret again does not re-emit.
        incomingClaim.value = secret
    }
}
