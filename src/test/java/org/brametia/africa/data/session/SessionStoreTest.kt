/*
 * Checks that the sign-in written through the graph's SessionStore is seen by a second
 * SessionStore on the same app. It then checks that clear() on either instance signs both out and
 * issues a new device id.
 */
package org.brametia.africa.data.session

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.brametia.africa.AfricaApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SessionStoreTest {
    private val app = ApplicationProvider.getApplicationContext<AfricaApp>()

    @Test
    fun keepsTheSignInAcrossInstancesAndClearsIt() {
        val session = app.graph.session
        val device = session.deviceId
        session.token = "t1"
        session.userId = "u1"
        session.phone = "+233200000001"

        // A fresh instance reads the same stored values, so it is signed in as u1 with the same
        // device id.
        val reopened = SessionStore(app)
        assertTrue(reopened.isSignedIn)
        assertEquals("u1", reopened.userId)
        assertEquals(device, reopened.deviceId)

        // Clearing through the second instance is seen by the first, and the device id is
        // replaced.
        reopened.clear()
        assertFalse(session.isSignedIn)
        assertNull(session.userId)
        assertNotEquals(device, session.deviceId)
    }
}
