package org.brametia.africa.ui.auth

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.brametia.africa.AfricaApp
import org.brametia.africa.Graph
import org.brametia.africa.R
import org.brametia.africa.core.Outcome
import org.brametia.africa.stubs.ReplacementServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Waits on the main looper (where view-model coroutines resume) until [done]. */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

/** Signs [phone] in against the replacement server through the graph's own repository and session. */
fun signIn(g: Graph, phone: String) = runBlocking {
    g.auth.requestCode(phone)
    val s = (g.auth.verify(phone, ReplacementServer.otpFor(phone)!!) as Outcome.Ok).value
    g.session.token = s.token
    g.session.userId = s.userId
    g.session.phone = phone
}

@RunWith(AndroidJUnit4::class)
class SetupViewModelTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() { System.setProperty("africa.api.url", ReplacementServer.start()) }
    }

    private val g = ApplicationProvider.getApplicationContext<AfricaApp>().graph

    private fun vm() = SetupViewModel(g.auth, g.session, g.settings, { g.keyStore.policy() }, g::claimSpendKey) { g.pushTokens.registerIfNeeded() }

    @Test
    fun signsInWithTheTrimmedNumberAndTheCodeThenKeepsTheName() {
        assertFalse(isDialablePhone("+0801234567"))
        assertTrue(isDialablePhone(" +2348012345670 "))
        val vm = vm()
        vm.onName("  Ada ")
        vm.requestCode(" +2348012345670 ")
        idleUntil { vm.state.value is SetupViewModel.State.EnteringCode }
        assertEquals("+2348012345670", (vm.state.value as SetupViewModel.State.EnteringCode).phone)
        vm.verify(ReplacementServer.otpFor("+2348012345670")!!)
        idleUntil { vm.state.value == SetupViewModel.State.Done }
        assertEquals("+2348012345670", g.session.phone)
        assertEquals("Ada", (runBlocking { g.settings.me() } as Outcome.Ok).value.displayName)
    }

    @Test
    fun refusalsShowTheirOwnMessage() {
        val vm = vm()
        vm.requestCode("   ")
        assertFalse(vm.busy.value)
        vm.requestCode("+12")
        idleUntil { vm.error.value != null }
        assertEquals(R.string.auth_setup_error_number, vm.error.value)
        vm.requestCode("+2348012345671")
        idleUntil { vm.state.value is SetupViewModel.State.EnteringCode }
        vm.verify("000000x")
        idleUntil { vm.error.value != null }
        assertEquals(R.string.auth_setup_error_verify, vm.error.value)
    }
}
