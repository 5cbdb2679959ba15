package org.brametia.africa.ui.people

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.brametia.africa.AfricaApp
import org.brametia.africa.Graph
import org.brametia.africa.core.DeviceContact
import org.brametia.africa.core.Outcome
import org.brametia.africa.stubs.ReplacementServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Signs [phone] in against the replacement server and stores the session in [g]. */
internal fun signIn(g: Graph, phone: String) = runBlocking {
    g.auth.requestCode(phone)
    val s = (g.auth.verify(phone, ReplacementServer.otpFor(phone)!!) as Outcome.Ok).value
    g.session.token = s.token
    g.session.userId = s.userId
    g.session.phone = phone
}

/** Runs the main looper until [done] holds, for at most five seconds. */
internal fun awaitUntil(done: () -> Boolean) {
    repeat(250) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    throw AssertionError("condition not reached")
}

internal fun startServer() {
    System.setProperty("africa.api.url", ReplacementServer.start())
}

@RunWith(AndroidJUnit4::class)
class ContactsRulesTest {
    companion object {
        @BeforeClass @JvmStatic fun server() = startServer()
    }

    @Test
    fun lookupSplitsOnAppFromInvitableAndLeavesMeOut() {
        val g = ApplicationProvider.getApplicationContext<AfricaApp>().graph
        signIn(g, "+254711000002")
        signIn(g, "+254711000001")
        val vm = ContactsViewModel(g.people, g.resources, null, g.session.phone)
        vm.lookupContacts(listOf(
            DeviceContact("Bee", "+254711000002"),
            DeviceContact("Cee", "+254711000003"),
            DeviceContact("Me", "0711000001"),
        ))
        awaitUntil { vm.state.value.searched }
        assertEquals(listOf("Bee"), vm.state.value.onApp.map { it.name })
        assertEquals(listOf("+254711000003"), vm.state.value.notHere.map { it.handle })

        // A typed own number is flagged without a lookup.
        vm.onTyped("+254 711 000 001")
        vm.find()
        assertTrue(vm.state.value.isSelf)
    }
}
