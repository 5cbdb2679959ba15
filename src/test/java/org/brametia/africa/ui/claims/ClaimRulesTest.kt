package org.brametia.africa.ui.claims

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.brametia.africa.AfricaApp
import org.brametia.africa.chain.KeyAuthenticator
import org.brametia.africa.core.Outcome
import org.brametia.africa.confirms
import org.brametia.africa.pollUntil
import org.brametia.africa.fundedUser
import org.brametia.africa.signIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import javax.crypto.Cipher
import kotlinx.coroutines.runBlocking

/**
 * Throws if ever asked, so a test passing it shows that no authentication was requested.
 */
private object NoAuth : KeyAuthenticator {
    override suspend fun authenticate(cipher: Cipher?, reason: Int): Cipher? = error("not asked")
}

/**
 * Covers the claim-link screens: sending an invite, taking back a sent link, and opening a link
 * that no claim answers or no link at all.
 */
@RunWith(AndroidJUnit4::class)
class ClaimRulesTest {
    /**
     * The getter fetches the graph on each access, so each test reads it once into a local.
     */
    private val g get() = ApplicationProvider.getApplicationContext<AfricaApp>().graph

    @Test
    fun inviteLoadsSpendableAndSendsNothingWithoutAnAmount() {
        val graph = g
        fundedUser(graph, "+254733000001", 5)
        // The balance hook returns spendable base units with the decimals; $5 funded at 6 decimals
        // shows as 5,000,000.
        val vm = InviteViewModel(graph.claims, {
            val b = (graph.money.balance() as Outcome.Ok).value
            b.spendable.toLong() to b.decimals
        }, graph.revalidate, graph.claimRecipients, "+254733000009", null)
        pollUntil { vm.state.value.spendableBaseUnits == 5_000_000L }
        assertEquals(6, vm.state.value.decimals)

        // A blank amount does not parse, so nothing is sent and no authentication is asked for.
        vm.send(NoAuth, region = "KE")
        assertFalse(vm.state.value.sending)
        assertNull(vm.sent.value)
    }

    @Test
    fun aSentLinkIsTakenBackFromItsScreenOnceLoaded() {
        val graph = g
        fundedUser(graph, "+254733000003", 5)
        // The amount is passed as base units: "1000000" is one dollar at 6 decimals.
        val claim = (runBlocking { graph.claims.send(confirms, "+254733000008", null, "1000000") } as Outcome.Ok).value
        val vm = InviteSentViewModel(claim.claimId, graph.claims, graph.claimRecipients, graph.revalidate)
        // takeBack is called only once loading has finished and the claim shows as in flight.
        pollUntil { !vm.state.value.loading && vm.state.value.inFlight }
        vm.takeBack(confirms)
        pollUntil { vm.state.value.status == "reclaimed" }
    }

    @Test
    fun aLinkNoClaimAnswersIsInvalidAndNoLinkIsInvalidToo() {
        val graph = g
        signIn(graph, "+254733000002")
        val vm = ClaimViewModel(graph.claims, graph.claimInbox, { graph.claims.escrow }, { null }, graph.revalidate)
        // An id that is well formed but matches no claim on the server ends in InvalidLink, not an
        // error state.
        vm.open("0x" + "11".repeat(32))
        pollUntil { vm.state.value != ClaimViewModel.State.Loading }
        assertEquals(ClaimViewModel.State.InvalidLink, vm.state.value)

        vm.dismiss()
        // A second model with no escrow opens a null link, which is also invalid.
        val again = ClaimViewModel(graph.claims, graph.claimInbox, { null }, { null }, graph.revalidate)
        again.open(null)
        pollUntil { again.state.value != ClaimViewModel.State.Loading }
        assertEquals(ClaimViewModel.State.InvalidLink, again.state.value)
    }
}
