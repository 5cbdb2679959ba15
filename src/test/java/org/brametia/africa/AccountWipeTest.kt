/*
 * Checks that forgetting an account clears the signed-in session, remembered claim secrets, the
 * focused chat and the local conversation store. It also checks that the wipe runs its steps in
 * order and stops at the first one that throws. The first test uses the real application graph.
 * The second builds an AccountWipe from a session writer that fails and a mirror step that only
 * records that it ran.
 */
package org.brametia.africa

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.brametia.africa.data.local.ConversationEntity
import org.brametia.africa.data.session.SessionWriter
import org.brametia.africa.ui.nav.ChatId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AccountWipeTest {
    private val graph = ApplicationProvider.getApplicationContext<AfricaApp>().graph

    @Test
    fun forgetClearsSessionClaimsFocusThenTheLocalMirror() = runBlocking {
        graph.session.token = "t"
        graph.sentClaims.remember("claim", "0xsecret")
        graph.focus.chat.value = ChatId("c")
        graph.store.recordConversation(ConversationEntity("c", "direct", null))

        graph.forgetAccount()

        assertFalse(graph.session.isSignedIn)
        assertNull(graph.sentClaims.secretFor("claim"))
        assertNull(graph.focus.chat.value)
        assertTrue(graph.store.conversations().isEmpty())
    }

    @Test
    fun aFailingStepLeavesTheLaterOnesUndone() = runBlocking {
        val steps = mutableListOf<String>()
        // clear() records "session" and then throws, which lets the test see which steps ran
        // before the failure.
        val session = object : SessionWriter {
            override var token: String? = null
            override var userId: String? = null
            override var phone: String? = null
            override fun clear() { steps += "session"; error("disk full") }
        }
        // The trailing lambda is the mirror step. It records "mirror" only if it is reached.
        val wipe = AccountWipe(session, graph.sentClaims, graph.focus) { steps += "mirror" }
        assertTrue(runCatching { wipe.forget() }.isFailure)
        // Only "session" was recorded, so the mirror step never ran after the session clear threw.
        assertEquals(listOf("session"), steps)
    }
}
