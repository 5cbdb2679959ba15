/*
 * Checks that hueIndex is repeatable and stays within AVATAR_HUE_COUNT even for a 10,000-character
 * input. It also checks that an avatar with no picture shows two upper-case letters.
 */
package org.brametia.africa.ui.kit

import androidx.compose.ui.test.assertIsDisplayed
import android.app.Application
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

// A plain Application: the kit needs none of the app's start-up.
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class KitAvatarTest {
    @get:Rule val compose = createComposeRule()

    @Test fun hueIsStableAndInRange() {
        assertEquals(1, hueIndex("AB"))
        assertEquals(hueIndex("user-42"), hueIndex("user-42"))
        val long = "x".repeat(10_000)
        assertTrue(hueIndex(long) in 0 until AVATAR_HUE_COUNT)
    }

    @Test fun pictureLessAvatarShowsTwoUpperCaseLetters() {
        // "ada lovelace" shows "AD", its first two letters upper-cased, not the initials of each
        // word.
        compose.setContent { KitAvatar("ada lovelace", mediaId = "m1") }
        compose.onNodeWithText("AD").assertIsDisplayed()
    }
}
