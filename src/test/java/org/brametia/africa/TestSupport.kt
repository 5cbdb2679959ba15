package org.brametia.africa

import android.app.KeyguardManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import javax.crypto.Cipher
import kotlinx.coroutines.runBlocking
import org.brametia.africa.chain.KeyAuthenticator
import org.brametia.africa.core.Outcome
import org.brametia.africa.stubs.ReplacementServer
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Runs the main looper, moving its clock on so polling delays pass, until [done]. */
fun pollUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        Thread.sleep(5)
    }
}

/** Lets the prompt through, as a user who confirms would. */
val confirms = object : KeyAuthenticator {
    override suspend fun authenticate(cipher: Cipher?, reason: Int): Cipher? = cipher
}

/** Marks the device as having a screen lock, as the sign-in and the keys ask. */
fun secureDevice() =
    shadowOf(ApplicationProvider.getApplicationContext<Context>().getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)

/**
 * Gives the device's network a validated internet connection, as a phone online has (a network no VCN manages,
 * which WorkManager's network requests ask for), and tells the app's callbacks.
 */
fun goOnline() {
    val cm = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)!!
    val caps = ShadowNetworkCapabilities.newInstance()
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    shadowOf(cm).networkCallbacks.forEach { it.onCapabilitiesChanged(cm.activeNetwork!!, caps) }
}

/** Signs [phone] in against the replacement server through the graph, with a screen lock set; returns the user id. */
fun signIn(g: Graph, phone: String): String = runBlocking {
    secureDevice()
    g.auth.requestCode(phone)
    val s = (g.auth.verify(phone, ReplacementServer.otpFor(phone)!!) as Outcome.Ok).value
    g.session.token = s.token
    g.session.userId = s.userId
    g.session.phone = phone
    s.userId
}

/** A signed-in user holding [dollars], its account set up for this phone's key. */
fun fundedUser(g: Graph, phone: String, dollars: Long): String = signIn(g, phone).also {
    ReplacementServer.credit(phone, dollars * 1_000_000)
    runBlocking { g.money.provision(confirms) }
}

/** Signs [me] in with a chat open to [other] on the server; returns the chat's id. */
fun chatBetween(g: Graph, me: String, other: String): String {
    val them = ReplacementServer.state.userFor(other)
    signIn(g, me)
    return (runBlocking { g.people.openDirect(them.id) } as Outcome.Ok).value.id
}

/** Taps the chat [id] in the conversation list once it shows. */
fun ComposeTestRule.openChat(id: String) {
    pollUntil { onAllNodesWithTag("chat-row-$id").fetchSemanticsNodes().isNotEmpty() }
    onNodeWithTag("chat-row-$id").performClick()
}
