/*
 * Checks the amount keypad's editing rules, the mapping from tab routes back to tabs, and which
 * kit palette and primary color each theme mode provides.
 */
package org.brametia.africa.ui.kit

import android.app.Application
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.brametia.africa.ui.nav.destinationFor
import org.brametia.africa.ui.nav.tabFor
import org.brametia.africa.ui.theme.AfricaTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

// A plain Application: the kit needs none of the app's start-up.
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class KitRulesTest {
    @get:Rule val compose = createComposeRule()

    @Test fun keypadBuildsAmounts() {
        // Types each key in turn through applyKey, with '<' standing for BACKSPACE; decimals caps
        // the digits after the point.
        fun type(keys: String, decimals: Int = 2) =
            keys.fold("") { s, k -> applyKey(s, if (k == '<') BACKSPACE else k.toString(), decimals) }
        assertEquals("5", type("05"))          // a lone leading zero is replaced
        assertEquals("0.5", type(".5"))        // a bare point gets its zero
        assertEquals("12.34", type("12.3.45")) // one point, two decimals
        assertEquals("7.", type("7.", 0))      // no decimals: nothing follows the point
        assertEquals("1", type("12<"))
        assertEquals("", type("<"))
    }

    @Test fun eachTabRouteSelectsItsTab() {
        // Each tab's destination class name must map back to that tab.
        KitTab.entries.forEach { assertEquals(it, tabFor(destinationFor(it)::class.qualifiedName)) }
        // A route string carrying an argument, and a null route, select no tab.
        assertNull(tabFor("org.brametia.africa.ui.nav.Chat/{id}"))
        assertNull(tabFor(null))
    }

    @Test fun themeProvidesTheKitPaletteOfItsMode() {
        val seen = mutableListOf<Pair<KitColors, Color>>()
        compose.setContent {
            // Both themes are composed side by side, each recording the palette and primary color
            // it sees.
            AfricaTheme(darkTheme = false) { seen += Kit.colors to MaterialTheme.colorScheme.primary }
            AfricaTheme(darkTheme = true) { seen += Kit.colors to MaterialTheme.colorScheme.primary }
        }
        compose.waitForIdle()
        assertEquals(LightKitColors, seen[0].first)
        assertEquals(DarkKitColors, seen[1].first)
        assertEquals(Color(0xFFFF7A00), seen[1].second)
    }
}
