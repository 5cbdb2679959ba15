package org.brametia.africa

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.brametia.africa.core.Outcome
import org.brametia.africa.stubs.ReplacementServer
import org.brametia.africa.ui.auth.SetupTags
import org.brametia.africa.ui.kit.KitTab
import org.brametia.africa.ui.kit.NAV_BAR_TAG
import org.brametia.africa.ui.list.ListTags
import org.brametia.africa.ui.money.MoneyTags
import org.brametia.africa.ui.points.PointsTags
import org.brametia.africa.ui.you.YouTags
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The app driven through MainActivity as a person would, against the replacement server. */
@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<AfricaApp>()
    private val claimLink = "https://claims.example/claim#secret=0x" + "ab".repeat(32)

    private fun launch(link: String? = null): ActivityScenario<MainActivity> {
        goOnline()
        secureDevice()
        return ActivityScenario.launch(Intent(app, MainActivity::class.java).apply {
            if (link != null) { action = Intent.ACTION_VIEW; data = Uri.parse(link) }
        })
    }

    private fun shows(tag: String) = pollUntil { compose.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }

    private fun typeNumberAndName(phone: String) {
        compose.onNodeWithTag(SetupTags.PHONE).performTextInput(phone)
        compose.onNodeWithTag(SetupTags.SUBMIT).performScrollTo().performClick()
        shows(SetupTags.CODE)
        compose.onNodeWithTag(SetupTags.NAME).performTextInput("Ada")
    }

    private fun enterCode(code: String) {
        compose.onNodeWithTag(SetupTags.CODE).performTextReplacement(code)
        compose.onNodeWithTag(SetupTags.SUBMIT).performScrollTo().performClick()
    }

    @Test
    fun aWrongCodeIsRefusedThenTheServersCodeSignsIntoTheConversationList() {
        launch()
        typeNumberAndName("+254700000501")
        enterCode("000000")
        pollUntil { compose.onAllNodesWithText(app.getString(R.string.auth_setup_error_verify)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag(NAV_BAR_TAG).assertDoesNotExist()
        enterCode(ReplacementServer.otpFor("+254700000501")!!)
        shows(ListTags.EMPTY)
        shows(NAV_BAR_TAG)
    }

    @Test
    fun aClaimLinkOpensTheClaimThenEachTabOpensItsScreen() {
        signIn(app.graph, "+254700000502")
        launch(claimLink)
        shows("claim-status")
        compose.onNodeWithTag("claim-close").performClick()
        for ((tab, screen) in listOf(KitTab.Balance to MoneyTags.TOTAL, KitTab.Points to PointsTags.SCREEN,
            KitTab.You to YouTags.PHONE, KitTab.Chats to ListTags.EMPTY)) {
            compose.onNodeWithTag(tab.tag).performClick()
            shows(screen)
        }
    }

    @Test
    fun aClaimLinkOpenedSignedOutWaitsForSignIn() {
        launch(claimLink)
        typeNumberAndName("+254700000503")
        compose.onNodeWithTag("claim-status").assertDoesNotExist()
        enterCode(ReplacementServer.otpFor("+254700000503")!!)
        shows("claim-status")
    }

    @Test
    fun aFundedUserPaysThePersonInTheirChat() {
        val payee = ReplacementServer.state.userFor("+254700000505")
        fundedUser(app.graph, "+254700000504", 10)
        val chat = (runBlocking { app.graph.people.openDirect(payee.id) } as Outcome.Ok).value
        launch()
        shows("chat-row-${chat.id}")
        compose.onNodeWithTag("chat-row-${chat.id}").performClick()
        shows("pay")
        compose.onNodeWithTag("pay").performClick()
        shows("pay-amount")
        compose.onNodeWithTag("pay-amount").performTextInput("2.5")
        pollUntil { runCatching { compose.onNodeWithTag("pay-send").assertIsEnabled() }.isSuccess }
        compose.onNodeWithTag("pay-send").performClick()
        shows("payment-line")
        assertEquals(2_500_000L, payee.balance)
    }
}
