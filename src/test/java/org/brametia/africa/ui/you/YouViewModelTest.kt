/*
 * Tests the You screen's rules: display names are trimmed before saving and a blank one is
 * ignored, the name dialog cuts a typed draft to 200 characters, and a report is not sent with a
 * reason alone, while a sent report leaves the reported person blocked.
 */
package org.brametia.africa.ui.you

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.brametia.africa.AfricaApp
import org.brametia.africa.core.Outcome
import org.brametia.africa.pollUntil
import org.brametia.africa.signIn
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class YouViewModelTest {
    @get:Rule val compose = createComposeRule()

    private val g = ApplicationProvider.getApplicationContext<AfricaApp>().graph

    @Test
    fun displayNameIsTrimmedAndBlankIsIgnored() {
        signIn(g, "+254700000101")
        val vm = YouViewModel(g.settings, g.handovers, "+254700000101", g.session.deviceId, g::forgetAccount, g.avatars::forget)
        pollUntil { !vm.state.value.loading }
        // Reads the name back from the settings store instead of the view model's state, so the
        // checks cover what was actually saved.
        fun saved() = (runBlocking { g.settings.me() } as Outcome.Ok).value.displayName
        vm.setDisplayName("  Wanjiru  ")
        pollUntil { saved() == "Wanjiru" }
        // A blank name is checked at once without polling, so neither the state nor the store may
        // have moved off Wanjiru.
        vm.setDisplayName("   ")
        assertEquals("Wanjiru", vm.state.value.me?.displayName)
        assertEquals("Wanjiru", saved())
    }

    @Test
    fun nameDialogCapsTheDraftAt200() {
        var saved: String? = null
        compose.setContent {
            YouScreen(
                state = YouUiState(), versionName = "1", onDisplayName = { saved = it }, onDataSaver = {},
                onDiscoverable = {}, onCountry = {}, onLanguage = {}, onSecurity = {}, onRecovery = {}, onBlocked = {},
                onReport = {}, onTerms = {}, onVouch = {}, onHandover = {}, onSignOut = {},
            )
        }
        compose.onNodeWithTag(YouTags.NAME).performClick()
        // 250 characters are typed, and the save callback receives only the first 200.
        compose.onNodeWithTag("you-name-field").performTextInput("n".repeat(250))
        compose.onNodeWithTag("you-name-save").performClick()
        assertEquals(200, saved?.length)
    }

    @Test
    fun reportNeedsAReasonAndAPerson() {
        runBlocking {
            // A direct conversation with u-rep is stored first, so the report screen has u-rep
            // among the people it can name.
            g.db.conversations().upsert(
                org.brametia.africa.data.local.ConversationEntity("c-rep", "direct", null, counterpartyId = "u-rep"),
            )
        }
        val vm = ReportViewModel(g.people, g.actions)
        pollUntil { vm.state.value.people.isNotEmpty() }
        vm.onReason(ReportReason.SCAM)
        // No person has been chosen yet, so this send must leave sent false.
        vm.send()
        assertFalse(vm.state.value.sent)
        vm.onReason(ReportReason.PAYMENT)
        vm.onPerson("u-rep")
        assertTrue(vm.state.value.canSend)
        vm.send()
        pollUntil { vm.state.value.sent }
        // Sending the report also blocks the person, and the test waits until the actions store
        // shows u-rep as blocked.
        pollUntil { runBlocking { g.actions.observeBlocked("u-rep").first() } }
    }
}
