package org.brametia.africa.ui.money

import androidx.compose.ui.text.input.TextFieldValue
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.brametia.africa.AfricaApp
import org.brametia.africa.confirms
import org.brametia.africa.fundedUser
import org.brametia.africa.pollUntil
import org.brametia.africa.signIn
import org.brametia.africa.R
import org.brametia.africa.core.Outcome
import org.brametia.africa.stubs.ReplacementServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Covers the money screens against the replacement server: account setup and a payment through
 * MoneyViewModel, cash-out and settling, plus parseAmount and refusalText. Balances are $ strings
 * at 6 decimals, so $5.00 is 5,000,000 base units.
 */
@RunWith(AndroidJUnit4::class)
class MoneyRulesTest {
    private val g = ApplicationProvider.getApplicationContext<AfricaApp>().graph

    @Test
    fun setsTheAccountUpForThisPhoneThenPays() {
        // The payee signs in first and the payer second, leaving the session as the payer.
        val payee = signIn(g, "+233200000101")
        signIn(g, "+233200000102")
        ReplacementServer.credit("+233200000102", 5_000_000)
        val vm = MoneyViewModel(g.money, { g.keyStore.policy() }, g.revalidate, g.ledger, g.claims)
        pollUntil { vm.account.value.known && !vm.balance.value.loading }
        // The funds are present but the account is not yet set up for this phone's key, so sending
        // is off.
        assertTrue(vm.balance.value.awaitingSetup)
        assertFalse(vm.account.value.canSend)

        vm.provision(confirms)
        pollUntil { vm.account.value.canSend && vm.balance.value.total == "$5.00" }

        val conversation = (runBlocking { g.people.openDirect(payee) } as Outcome.Ok).value.id
        vm.startPay("Ama", online = true)
        vm.onAmountChange(TextFieldValue("1.50"))
        vm.send(confirms, conversation, null)
        pollUntil { vm.sent.value }
        // Paying 1.50 takes 1,500,000 base units, so $5.00 falls to $3.50, and an outgoing entry
        // of that size appears in the ledger.
        pollUntil { vm.balance.value.total == "$3.50" && vm.ledger.value.entries.any { it.amountBaseUnits == 1_500_000L && !it.inbound } }
    }

    @Test
    fun parsesTypedDollarsToBaseUnits() {
        // "12.5" at 6 decimals is 12.5 × 1,000,000 = 12,500,000.
        assertEquals(12_500_000L, parseAmount("12.5", 6))
        assertEquals(2_000_000L, parseAmount(" \$2 ", 6))
        assertEquals(1L, parseAmount("0.000001", 6))
        // Blank, zero, negative, exponent, two-point and too-long inputs, and more than six
        // decimals, all give null.
        for (bad in listOf("", " ", "abc", "0", "0.00", "-1", "1.2.3", "1e3", "0.0000001", "99999999999999999"))
            assertNull(bad, parseAmount(bad, 6))
    }

    @Test
    fun eachRefusalCodeReadsAsItsSentence() {
        assertNull(refusalText(null))
        assertEquals(R.string.money_refusal_claim_not_found, refusalText("claim_not_found"))
        assertEquals(R.string.money_refusal_unknown_op, refusalText("unknown_op"))
        assertEquals(R.string.money_refusal_key_mismatch, refusalText("key_mismatch"))
        assertEquals(R.string.money_refusal_not_authorised, refusalText("not_authorised"))
        for (c in listOf("sponsorship_global", "sponsorship_daily", "sponsorship_per_tx"))
            assertEquals(R.string.money_refusal_sponsorship, refusalText(c))
        // Codes with no sentence of their own fall back to the generic refusal.
        for (c in listOf("refused_404", "order_not_found", "offline"))
            assertEquals(R.string.money_refusal_unknown, refusalText(c))
    }

    @Test
    fun cashOutCommitsOnlyAnAffordableVerifiedQuoteThenSettles() {
        fundedUser(g, "+233200000103", 5)
        val vm = CashOutViewModel(g.ramp, g.money, g.session.phone)
        pollUntil { !vm.state.value.loading && vm.state.value.verified && vm.state.value.spendableBaseUnits > 0 }
        // This +233 user is expected to be offered GH.
        assertEquals("GH", vm.state.value.country?.code)

        // $6 exceeds the $5 spendable, so a quote comes back but cannot be committed, and commit
        // does nothing.
        vm.onAmountChange(TextFieldValue("6"))
        pollUntil { vm.state.value.quote != null }
        assertFalse(vm.state.value.affordable)
        assertFalse(vm.state.value.canCommit)
        vm.commit(confirms)
        assertFalse(vm.state.value.submitting)

        // Clearing the amount drops the quote at once, without waiting.
        vm.onAmountChange(TextFieldValue(""))
        assertNull(vm.state.value.quote)
        vm.onAmountChange(TextFieldValue("2"))
        pollUntil { vm.state.value.canCommit }
        vm.commit(confirms)
        pollUntil { vm.started.value != null }

        // The started order settles to Done showing $2.00, and an order id the server does not
        // know ends marked missing.
        val settling = SettlingViewModel(g.ramp, g.money, vm.started.value!!)
        pollUntil { settling.state.value.status == SettlingStatus.Done }
        assertEquals("$2.00", settling.state.value.amount)
        val missing = SettlingViewModel(g.ramp, g.money, "ord_none")
        pollUntil { missing.state.value.missing }
    }
}
