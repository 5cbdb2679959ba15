/*
 * Checks that contact lookup splits device contacts into people already on the app and people who
 * can only be invited, leaves the user's own number out even in local form, and flags a typed own
 * number as self.
 */
package org.brametia.africa.ui.people

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.brametia.africa.AfricaApp
import org.brametia.africa.pollUntil
import org.brametia.africa.signIn
import org.brametia.africa.core.DeviceContact
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ContactsRulesTest {
    @Test
    fun lookupSplitsOnAppFromInvitableAndLeavesMeOut() {
        val g = ApplicationProvider.getApplicationContext<AfricaApp>().graph
        signIn(g, "+254711000002")
        // The session's phone is the last one signed in, +254711000001, so +254711000002 exists
        // only as another user.
        signIn(g, "+254711000001")
        val vm = ContactsViewModel(g.people, g.resources, null, g.session.phone)
        vm.lookupContacts(listOf(
            DeviceContact("Bee", "+254711000002"),
            DeviceContact("Cee", "+254711000003"),
            DeviceContact("Me", "0711000001"),
        ))
        pollUntil { vm.state.value.searched }
        assertEquals(listOf("Bee"), vm.state.value.onApp.map { it.name })
        assertEquals(listOf("+254711000003"), vm.state.value.notHere.map { it.handle })

        // A typed own number is flagged without a lookup.
        vm.onTyped("+254 711 000 001")
        vm.find()
        assertTrue(vm.state.value.isSelf)
    }
}
