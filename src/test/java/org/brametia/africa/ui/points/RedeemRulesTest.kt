/*
 * Checks that redeeming a bundle with a freshly signed-in user's points is refused with the
 * insufficient-points message and places no redemption.
 */
package org.brametia.africa.ui.points

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.brametia.africa.AfricaApp
import org.brametia.africa.pollUntil
import org.brametia.africa.signIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class RedeemRulesTest {
    @Test
    fun tooFewPointsIsRefusedAndNoOrderIsPlaced() {
        val g = ApplicationProvider.getApplicationContext<AfricaApp>().graph
        signIn(g, "+254722000001")
        // The country is set before the view model is built, so the bundles it loads are Kenyan
        // ones.
        runBlocking { g.settings.setCountry("KE") }
        val vm = RedeemViewModel(g.points, g.settings, g.session.phone, g.revalidate)
        pollUntil { !vm.state.value.loading && vm.state.value.bundles.isNotEmpty() }

        // The first bundle is asked for while the user has earned no points.
        vm.redeem(vm.state.value.bundles.first())
        pollUntil { vm.state.value.message != null }
        assertEquals(REDEEM_INSUFFICIENT, vm.state.value.message)
        assertNull(vm.state.value.placed)
    }
}
