/*
 * Drives the whole app through MainActivity under Robolectric, as a person would, and checks
 * results against the replacement server's state. The covered flows are sign-in, claim links,
 * paying, messaging, push registration, chat ordering, sign-out, reports, blocking, moving an
 * account, language, receive QR, buying, reclaiming and points. launch goes online, secures the
 * device and optionally passes a deep link. Tests then find Compose nodes by tag or text. Anything
 * that depends on network or background work is awaited with pollUntil, through shows or direct
 * calls, rather than asserted once. Each test uses its own phone numbers so that server records
 * from different tests don't overlap.
 */
package org.brametia.africa

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import org.brametia.africa.core.Outcome
import org.brametia.africa.stubs.ReplacementServer
import org.brametia.africa.ui.auth.SetupTags
import org.brametia.africa.ui.chat.ChatTags
import org.brametia.africa.ui.kit.KitTab
import org.brametia.africa.ui.kit.NAV_BAR_TAG
import org.brametia.africa.ui.list.ListTags
import org.brametia.africa.ui.money.MoneyTags
import org.brametia.africa.ui.points.PointsTags
import org.brametia.africa.ui.you.YouTags
import org.junit.Assert.assertEquals
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.brametia.africa.ui.money.ReceiveTags
import org.brametia.africa.ui.people.ContactsTags
import org.brametia.africa.ui.ramp.BuyRailTags
import org.brametia.africa.ui.ramp.BuyTags
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import android.content.res.Configuration
import java.util.Locale
import org.brametia.africa.stubs.Conv
import org.brametia.africa.ui.people.PersonTags
import org.brametia.africa.ui.you.HandoverTags
import org.brametia.africa.ui.you.RecoveryTags
import org.brametia.africa.ui.you.ReportReason
import org.brametia.africa.ui.you.ReportSentTags
import org.brametia.africa.ui.you.ReportTags
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The app driven through MainActivity as a person would, against the replacement server. */
@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<AfricaApp>()
    /**
     * The secret sits in the link's fragment as "0x" followed by 64 hex characters, made by
     * repeating "ab" 32 times.
     */
    private val claimLink = "https://claims.example/claim#secret=0x" + "ab".repeat(32)

    private fun launch(link: String? = null): ActivityScenario<MainActivity> {
        goOnline()
        secureDevice()
        // With a link, the intent becomes ACTION_VIEW carrying the uri, as an opened link would
        // start the app. Without one, it is a plain start like a launcher tap.
        return ActivityScenario.launch(Intent(app, MainActivity::class.java).apply {
            if (link != null) { action = Intent.ACTION_VIEW; data = Uri.parse(link) }
        })
    }

    private fun shows(tag: String) = pollUntil { compose.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Submitting the number is what reveals the code field, so the name is typed only after CODE
     * appears.
     */
    private fun typeNumberAndName(phone: String) {
        compose.onNodeWithTag(SetupTags.PHONE).performTextInput(phone)
        compose.onNodeWithTag(SetupTags.SUBMIT).performScrollTo().performClick()
        shows(SetupTags.CODE)
        compose.onNodeWithTag(SetupTags.NAME).performTextInput("Ada")
    }

    private fun enterCode(code: String) {
        // performTextReplacement rather than performTextInput, so a second attempt replaces a
        // wrong code instead of appending to it.
        compose.onNodeWithTag(SetupTags.CODE).performTextReplacement(code)
        // The submit button can sit below the fold, so it is scrolled to before the click.
        compose.onNodeWithTag(SetupTags.SUBMIT).performScrollTo().performClick()
    }

    @Test
    fun aWrongCodeIsRefusedThenTheServersCodeSignsIntoTheConversationList() {
        launch()
        typeNumberAndName("+254700000501")
        // An all-zero code is expected to fail. The error text shows, and the absent nav bar
        // confirms the app is still signed out.
        enterCode("000000")
        pollUntil { compose.onAllNodesWithText(app.getString(R.string.auth_setup_error_verify)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag(NAV_BAR_TAG).assertDoesNotExist()
        // otpFor reads the code the replacement server issued for this number. The !! fails the
        // test if none was issued.
        enterCode(ReplacementServer.otpFor("+254700000501")!!)
        shows(ListTags.EMPTY)
        shows(NAV_BAR_TAG)
    }

    @Test
    fun aClaimLinkOpensTheClaimThenEachTabOpensItsScreen() {
        signIn(app.graph, "+254700000502")
        // The claim screen opens straight from the deep link. It must be closed before the tab bar
        // can be used.
        launch(claimLink)
        shows("claim-status")
        shows("claim-close")
        compose.onNodeWithTag("claim-close").performClick()
        // Each tab is paired with a tag only its screen shows. Chats comes last and expects the
        // empty list, since this user has no conversations.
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
        // While sign-in is still in progress, the claim stays hidden. It appears only once the
        // code is accepted.
        compose.onNodeWithTag("claim-status").assertDoesNotExist()
        enterCode(ReplacementServer.otpFor("+254700000503")!!)
        shows("claim-status")
    }

    @Test
    fun aFundedUserPaysThePersonInTheirChat() {
        val payee = ReplacementServer.state.userFor("+254700000505")
        fundedUser(app.graph, "+254700000504", 10)
        // The cast fails the test if openDirect returns anything other than Outcome.Ok.
        val chat = (runBlocking { app.graph.people.openDirect(payee.id) } as Outcome.Ok).value
        launch()
        shows("chat-row-${chat.id}")
        compose.onNodeWithTag("chat-row-${chat.id}").performClick()
        shows("pay")
        compose.onNodeWithTag("pay").performClick()
        shows("pay-amount")
        compose.onNodeWithTag("pay-amount").performTextInput("2.5")
        // The send button is polled until it is enabled rather than asserted once after typing.
        pollUntil { runCatching { compose.onNodeWithTag("pay-send").assertIsEnabled() }.isSuccess }
        compose.onNodeWithTag("pay-send").performClick()
        shows("payment-line")
        // Amounts use six decimal places, so the 2.5 typed becomes 2.5 × 1,000,000 = 2,500,000 in
        // the payee's server balance.
        assertEquals(2_500_000L, payee.balance)
    }

    @Test
    fun aTextTypedInAChatReachesTheServer() {
        val chat = chatBetween(app.graph, "+254700000506", "+254700000507")
        launch()
        compose.openChat(chat)
        shows(ChatTags.COMPOSER)
        compose.onNodeWithTag(ChatTags.COMPOSER).performTextInput("Habari")
        compose.onNodeWithTag(ChatTags.SEND).performClick()
        pollUntil { ReplacementServer.state.convs[chat]!!.msgs.any { it.body == "Habari" } }
    }

    @Test
    fun theStartRegistersAPushTokenForTheDevice() {
        signIn(app.graph, "+254700000508")
        launch()
        // kotlinx JsonNull is itself a JsonPrimitive, so the second check rules out a null token
        // stored on the device record.
        pollUntil { ReplacementServer.state.devices[app.graph.session.deviceId]?.get("push_token").let { it is JsonPrimitive && it !is JsonNull } }
    }

    @Test
    fun chatsSyncedInOnePageShowNewestFirstEachWithItsNewestMessage() {
        signIn(app.graph, "+254700000560")
        val s = ReplacementServer.state
        // Both direct chats are opened from the signed-in user, and each other user is paired with
        // the server's conversation.
        val (cy, bea) = listOf("+254700000561", "+254700000562").map { phone ->
            val other = s.userFor(phone)
            other to s.convs[(runBlocking { app.graph.people.openDirect(other.id) } as Outcome.Ok).value.id]!!
        }
        // The four posts are cy 1, then bea 1, 2 and 3, so bea's chat holds the newest message.
        // The 3 ms sleeps keep the timestamps distinct.
        for ((who, n) in listOf(cy to 1, bea to 1, bea to 2, bea to 3)) {
            Thread.sleep(3)
            s.post(who.second, who.first.id, "cm-${who.first.id}-$n", "text", "Message $n of ${who.first.phone}", null)
        }
        launch()
        pollUntil { compose.onAllNodesWithText("Message 3 of +254700000562").fetchSemanticsNodes().isNotEmpty() }
        // Only the newest message of each chat shows in its row, so bea's second message must be
        // absent.
        compose.onNodeWithText("Message 2 of +254700000562").assertDoesNotExist()
        val top = { c: Conv -> compose.onNodeWithTag("chat-row-${c.id}").fetchSemanticsNode().boundsInRoot.top }
        // Rows are compared by their top edge: bea's row is higher, and so it comes first, newest
        // first.
        assertTrue(top(bea.second) < top(cy.second))
    }

    @Test
    fun aClaimLinkOpenedSignedOutIsShownAfterAStartFromTheLauncher() {
        // The link launch is closed at once. The later plain launch must still remember the claim
        // once sign-in completes.
        launch(claimLink).close()
        launch()
        typeNumberAndName("+254700000563")
        enterCode(ReplacementServer.otpFor("+254700000563")!!)
        shows("claim-status")
    }

    @Test
    fun signOutFromTheYouTabUnregistersTheDeviceAndReturnsToSignIn() {
        signIn(app.graph, "+254700000550")
        launch()
        val device = app.graph.session.deviceId
        // The device is awaited on the server first, so its later removal really comes from
        // sign-out.
        pollUntil { ReplacementServer.state.devices.containsKey(device) }
        compose.onNodeWithTag(KitTab.You.tag).performClick()
        shows(YouTags.SIGN_OUT)
        compose.onNodeWithTag(YouTags.SIGN_OUT).performScrollTo().performClick()
        shows(YouTags.SIGN_OUT_CONFIRM)
        compose.onNodeWithTag(YouTags.SIGN_OUT_CONFIRM).performClick()
        shows(SetupTags.PHONE)
        pollUntil { !ReplacementServer.state.devices.containsKey(device) }
    }

    @Test
    fun aProblemReportReachesTheServerWithItsReason() {
        signIn(app.graph, "+254700000551")
        val other = ReplacementServer.state.userFor("+254700000552")
        runBlocking { app.graph.people.openDirect(other.id) }
        launch()
        compose.onNodeWithTag(KitTab.You.tag).performClick()
        shows(YouTags.REPORT)
        compose.onNodeWithTag(YouTags.REPORT).performScrollTo().performClick()
        shows("report-person-${other.id}")
        // A reason and a person must both be chosen before SEND. The server's report is then
        // matched on user_id and the reason's wire value.
        compose.onNodeWithTag("report-reason-payment").performClick()
        compose.onNodeWithTag("report-person-${other.id}").performClick()
        compose.onNodeWithTag(ReportTags.SEND).performClick()
        shows(ReportSentTags.DONE)
        pollUntil { ReplacementServer.state.reports.any { it["user_id"] == JsonPrimitive(other.id) && it["reason"] == JsonPrimitive(ReportReason.PAYMENT.wire) } }
    }

    @Test
    fun aPersonBlockedFromTheirChatShowsUnblockOnTheirPage() {
        val chat = chatBetween(app.graph, "+254700000553", "+254700000554")
        launch()
        compose.openChat(chat)
        shows(ChatTags.OVERFLOW)
        compose.onNodeWithTag(ChatTags.OVERFLOW).performClick()
        // Block sits in the chat's overflow menu and is found by its string. The blocked notice
        // appears in the chat, and tapping the header opens the person's page.
        compose.onNodeWithText(app.getString(R.string.chat_menu_block)).performClick()
        shows(ChatTags.BLOCKED_NOTICE)
        compose.onNodeWithTag(ChatTags.WHO).performClick()
        shows(PersonTags.UNBLOCK)
    }

    @Test
    @Config(qualifiers = "w411dp-h914dp-xxhdpi")
    fun afterAMoveToThisPhoneTheMovedAccountsMessagesShowAsYours() {
        val s = ReplacementServer.state
        // The old account is marked joined and given a conversation with one message sent before
        // the move, all directly in the server state.
        val old = s.userFor("+254700000570").apply { joined = true }
        val friend = s.userFor("+254700000571")
        val conv = Conv(s.newId("c"), "direct", null, mutableListOf(old.id, friend.id)).also { s.convs[it.id] = it }
        s.post(conv, old.id, "cm-before", "text", "Sent before the move", null)
        signIn(app.graph, "+254700000572")
        val mover = launch()
        compose.onNodeWithTag(KitTab.You.tag).performClick()
        shows(YouTags.RECOVERY)
        compose.onNodeWithTag(YouTags.RECOVERY).performScrollTo().performClick()
        shows(RecoveryTags.MOVE)
        compose.onNodeWithTag(RecoveryTags.MOVE).performScrollTo().performClick()
        shows(HandoverTags.OLD_PHONE)
        compose.onNodeWithTag(HandoverTags.OLD_PHONE).performTextInput(old.phone)
        // Path A asks for a code sent to the old number. lastOtp is the most recent code the
        // server issued.
        compose.onNodeWithTag(HandoverTags.PATH_A).performClick()
        shows(HandoverTags.CODE)
        compose.onNodeWithTag(HandoverTags.CODE).performTextInput(ReplacementServer.lastOtp!!)
        compose.onNodeWithTag(HandoverTags.SUBMIT_CODE).performClick()
        // waitForIdle runs inside each poll so the handover's work can finish. The session's
        // userId must then become the old account's id.
        pollUntil { compose.waitForIdle(); app.graph.session.userId == old.id }
        mover.close()
        // After a fresh launch, the old conversation's message shows as SENT, meaning it is
        // treated as sent by this user.
        launch()
        shows("chat-row-${conv.id}")
        compose.onNodeWithTag("chat-row-${conv.id}").performClick()
        shows("status:SENT")
    }

    @Test
    fun pickingKiswahiliShowsTheSignInScreenInKiswahili() {
        launch()
        compose.onNodeWithTag("setup-language-sw").performScrollTo().performClick()
        // The expected string is read through a context with the Kiswahili locale. assertNotEquals
        // makes sure the translation differs, so the test cannot pass on the default text.
        val sw = app.createConfigurationContext(Configuration(app.resources.configuration).apply { setLocale(Locale("sw")) })
        val sendCode = sw.getString(R.string.auth_setup_send_code)
        assertNotEquals(app.getString(R.string.auth_setup_send_code), sendCode)
        pollUntil { compose.onAllNodesWithText(sendCode).fetchSemanticsNodes().isNotEmpty() }
    }
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h914dp-xxhdpi")
    fun receivesQrCodeReadsAsTheAccountsAddress() {
        fundedUser(app.graph, "+254700000581", 1)
        launch()
        compose.onNodeWithTag(KitTab.Balance.tag).performClick()
        shows(MoneyTags.RECEIVE)
        compose.onNodeWithTag(MoneyTags.RECEIVE).performClick()
        shows(ReceiveTags.DISCLOSURE)
        // The QR is shown only after the disclosure is tapped.
        compose.onNodeWithTag(ReceiveTags.DISCLOSURE).performClick()
        shows(ReceiveTags.QR)
        val shot = compose.onNodeWithTag(ReceiveTags.QR).captureToImage().asAndroidBitmap()
        // The ARGB pixels are copied into an array for ZXing. The HybridBinarizer and QRCodeReader
        // decode them, and the decoded text must equal the address shown beside the code.
        val px = IntArray(shot.width * shot.height).also { shot.getPixels(it, 0, shot.width, 0, 0, shot.width, shot.height) }
        val read = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(shot.width, shot.height, px)))).text
        compose.onNodeWithTag(ReceiveTags.ADDRESS).assertTextEquals(read)
    }

    @Test
    @Config(qualifiers = "w411dp-h914dp-xxhdpi")
    fun aBuyThroughTheSecondPartnerReachesItsRailInstructions() {
        fundedUser(app.graph, "+254700000582", 1)
        launch()
        compose.onNodeWithTag(KitTab.Balance.tag).performClick()
        shows(MoneyTags.BUY)
        compose.onNodeWithTag(MoneyTags.BUY).performClick()
        shows("buy-provider-acacia")
        // The second partner's row is chosen, then the $10 preset. Both may sit below the fold,
        // hence the scrolls.
        compose.onNodeWithTag("buy-provider-acacia").performScrollTo().performClick()
        compose.onNodeWithTag("buy-preset-\$10").performScrollTo().performClick()
        // The hint reads "Next, …" once the app holds a verified decision and the amount.
        val next = hasTestTag(BuyTags.HINT) and hasText(app.getString(R.string.ramp_buy_hint_next, "Acacia Money"))
        pollUntil { compose.onAllNodes(next).fetchSemanticsNodes().isNotEmpty() }
        // The partner's row shows its rate from the quote.
        pollUntil { compose.onAllNodes(hasTestTag("buy-provider-acacia") and hasText(" / \$", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag(BuyTags.CONTINUE).performClick()
        shows(BuyRailTags.STEPS)
        // The rail instructions must name the chosen partner.
        assertTrue(compose.onAllNodesWithText("Acacia Money", substring = true).fetchSemanticsNodes().isNotEmpty())
    }

    @Test
    fun afterALinkIsTakenBackTheBalanceMovementsAddUp() {
        val g = app.graph
        fundedUser(g, "+254700000583", 10)
        // A 1.5 claim (1,500,000 at six decimals) is sent to a new number and then reclaimed
        // before launch.
        val claim = (runBlocking { g.claims.send(confirms, "+254700000584", null, "1500000") } as Outcome.Ok).value
        assertTrue(runBlocking { g.claims.reclaim(confirms, claim.claimId) } is Outcome.Ok)
        launch()
        compose.onNodeWithTag(KitTab.Balance.tag).performClick()
        // The ledger loads after launch, so scrolling to the reclaimed entry is retried until it
        // exists.
        pollUntil { runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(app.getString(R.string.ledger_title_claim_reclaimed))) }.isSuccess }
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasTestTag(MoneyTags.LEDGER_SUM))
        // No residual row under the sum means the listed movements add up to the balance.
        compose.onNodeWithTag(MoneyTags.LEDGER_RESIDUAL).assertDoesNotExist()
    }

    /** Pays two new people a dollar each: 20 points for each new person and 5 for the week's streak. */
    private fun earns45Points(g: Graph, phone: String) {
        fundedUser(g, phone, 10)
        // The last digit of the payer's number is replaced with 1 and 2, so a number ending in 0
        // pays the numbers ending in 1 and 2.
        for (friend in listOf("1", "2").map { ReplacementServer.state.userFor(phone.dropLast(1) + it) }) {
            val chat = (runBlocking { g.people.openDirect(friend.id) } as Outcome.Ok).value
            runBlocking { g.money.pay(confirms, chat.id, "cm-${friend.id}", "1000000", null, friend.id) }
        }
    }

    @Test
    fun aRedemptionShowsAsASpendAndThePointsReconcile() {
        // 45 points are earned and 40 redeemed, so the balance is 5, spent shows minus 40, and the
        // reconcile line reads 45, 40 and 5.
        earns45Points(app.graph, "+254700000590")
        assertTrue(runBlocking { app.graph.points.redeem("rd-1", "NG", "delta", "ng-del-500", "+2348012345678") } is Outcome.Ok)
        launch()
        compose.onNodeWithTag(KitTab.Points.tag).performClick()
        shows(PointsTags.BALANCE)
        compose.onNodeWithTag(PointsTags.BALANCE).assertTextEquals("5")
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasTestTag(PointsTags.SPENT_AMOUNT))
        compose.onNodeWithTag(PointsTags.SPENT_AMOUNT).assertTextEquals(app.getString(R.string.points_amount_minus, "40"))
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasTestTag(PointsTags.RECONCILIATION))
        compose.onNodeWithTag(PointsTags.RECONCILIATION).assertTextEquals(
            app.getString(R.string.points_reconcile_line, app.getString(R.string.points_reconcile_used, "45", "40", "5")))
        // The redeem screen scrolls down past its catalogue and orders to the legal note.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasTestTag(PointsTags.REDEEM))
        compose.onNodeWithTag(PointsTags.REDEEM).performClick()
        shows("redeem-history")
        compose.onNodeWithTag("redeem-legal").performScrollTo().assertIsDisplayed()
    }

    @Test
    fun theRateCardsNewPeopleRowOpensTheContacts() {
        signIn(app.graph, "+254700000595")
        launch()
        compose.onNodeWithTag(KitTab.Points.tag).performClick()
        shows(PointsTags.BALANCE)
        // The rate card's row for new people opens the contacts screen, shown by its handle field.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasTestTag(PointsTags.rate("counterparty")))
        compose.onNodeWithTag(PointsTags.rate("counterparty")).performClick()
        shows(ContactsTags.HANDLE)
    }
}
