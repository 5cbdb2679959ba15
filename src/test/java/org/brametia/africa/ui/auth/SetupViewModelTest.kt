/*
 * Drives SetupViewModel built from the graph's auth, session and settings, plus hooks for the key
 * policy, the claim spend key and push-token registration. requestCode moves the state to
 * EnteringCode and verify moves it to Done. Results arrive asynchronously, so each step polls the
 * main looper.
 */
package org.brametia.africa.ui.auth

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.brametia.africa.AfricaApp
import org.brametia.africa.pollUntil
import org.brametia.africa.R
import org.brametia.africa.core.Outcome
import org.brametia.africa.stubs.ReplacementServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SetupViewModelTest {
    private val g = ApplicationProvider.getApplicationContext<AfricaApp>().graph

    private fun vm() = SetupViewModel(g.auth, g.session, g.settings, { g.keyStore.policy() }, g::claimSpendKey) { g.pushTokens.registerIfNeeded() }

    @Test
    fun signsInWithTheTrimmedNumberAndTheCodeThenKeepsTheName() {
        // A number with surrounding spaces still counts as dialable; this one starting +0 does
        // not.
        assertFalse(isDialablePhone("+0801234567"))
        assertTrue(isDialablePhone(" +2348012345670 "))
        val vm = vm()
        // The padded name is stored trimmed once sign-in completes, as read back from settings at
        // the end.
        vm.onName("  Ada ")
        vm.requestCode(" +2348012345670 ")
        pollUntil { vm.state.value is SetupViewModel.State.EnteringCode }
        assertEquals("+2348012345670", (vm.state.value as SetupViewModel.State.EnteringCode).phone)
        vm.verify(ReplacementServer.otpFor("+2348012345670")!!)
        pollUntil { vm.state.value == SetupViewModel.State.Done }
        assertEquals("+2348012345670", g.session.phone)
        assertEquals("Ada", (runBlocking { g.settings.me() } as Outcome.Ok).value.displayName)
    }

    @Test
    fun refusalsShowTheirOwnMessage() {
        val vm = vm()
        // A blank number is dropped at once, without turning busy.
        vm.requestCode("   ")
        assertFalse(vm.busy.value)
        // "+12" is refused with the number message, while a bad code below gets the verify
        // message.
        vm.requestCode("+12")
        pollUntil { vm.error.value != null }
        assertEquals(R.string.auth_setup_error_number, vm.error.value)
        vm.requestCode("+2348012345671")
        pollUntil { vm.state.value is SetupViewModel.State.EnteringCode }
        vm.verify("000000x")
        pollUntil { vm.error.value != null }
        assertEquals(R.string.auth_setup_error_verify, vm.error.value)
    }
}
