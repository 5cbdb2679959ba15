package org.brametia.africa

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.brametia.africa.ui.auth.SetupTags
import org.brametia.africa.ui.kit.NAV_BAR_TAG
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README, "Start"): MainActivity launched as its host does, AfricaApp from the manifest, against
 * the replacement server the test plugin starts; the first screen is written to target/start.png.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h914dp-xxhdpi")
class StartTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun appStartsSignedOutOnSignIn() {
        goOnline()
        compose.onNodeWithTag(SetupTags.PHONE).assertIsDisplayed()
        compose.onNodeWithTag(NAV_BAR_TAG).assertDoesNotExist()
        val shot = compose.onRoot().captureToImage().asAndroidBitmap()
        File("target/start.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
