/*
 * Drives the buy flow from keypad entry to an opened order, then watches that order until it
 * reports Arrived with the typed dollar amount.
 */
package org.brametia.africa.ui.ramp

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.brametia.africa.AfricaApp
import org.brametia.africa.ui.kit.BACKSPACE
import org.brametia.africa.fundedUser
import org.brametia.africa.pollUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class BuyRulesTest {
    private val g = ApplicationProvider.getApplicationContext<AfricaApp>().graph

    @Test
    fun keypadAmountOpensAnOrderWatchedUntilItArrives() {
        fundedUser(g, "+254700000201", 0)
        val vm = BuyViewModel(g.ramp, g.settings, g.session.phone)
        pollUntil { vm.state.value.country != null && vm.state.value.verified }
        assertEquals("KE", vm.state.value.country?.code)

        // A lone leading zero gives no amount, so the user cannot continue.
        vm.onKey("0")
        assertNull(vm.state.value.amountUsd)
        assertFalse(vm.state.value.canContinue)
        // The trailing 7 is dropped because the amount already has two decimals, so the keys 1, 2,
        // ., 5, 0, 7 give 12.50.
        listOf("1", "2", ".", "5", "0", "7").forEach(vm::onKey)
        assertEquals("12.50", vm.state.value.amount)
        // Backspace removes the last 0 to give 12.5, then 9 fills the second decimal again to give
        // 12.59.
        listOf(BACKSPACE, "9").forEach(vm::onKey)
        assertEquals("12.59", vm.state.value.amount)

        vm.openBuy()
        pollUntil { vm.opened.value != null }
        assertFalse(vm.rail.value.missing)
        vm.watch(vm.opened.value!!)
        pollUntil { vm.orderStatus.value.status == BuyStatus.Arrived }
        assertEquals("$12.59", vm.orderStatus.value.usdAmount)
    }
}
