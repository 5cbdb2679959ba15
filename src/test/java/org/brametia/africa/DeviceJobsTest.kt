/*
 * Drives MainActivity under Robolectric through flows that need a device part: holding the
 * microphone to record, playing a voice note, picking a gallery photo, taking a camera photo, and
 * a buy that passes a verification screen. Each test sets up accounts or chats with shared
 * helpers, then calls launch, which goes online and secures the device before starting the
 * activity. It then finds Compose nodes by test tag. Results are checked in two places: the
 * replacement server's conversation state and what the screen shows. shows and showsText wrap
 * pollUntil so that uploads, downloads and playback are waited for.
 */
package org.brametia.africa

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.brametia.africa.stubs.ReplacementServer
import org.brametia.africa.ui.chat.ChatTags
import org.brametia.africa.ui.chat.MediaBubbleTags
import org.brametia.africa.ui.chat.MediaComposerTags
import org.brametia.africa.ui.chat.PhotoViewerTags
import org.brametia.africa.ui.kit.KitTab
import org.brametia.africa.ui.money.MoneyTags
import org.brametia.africa.ui.ramp.BuyRailTags
import org.brametia.africa.ui.ramp.BuyTags
import org.brametia.africa.ui.ramp.VerifyTags
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The jobs that need a device part (microphone, player, photos, web view), driven through MainActivity. */
@RunWith(AndroidJUnit4::class)
class DeviceJobsTest {
    /**
     * An empty compose rule starts no activity itself. Each test starts MainActivity through
     * launch, and the rule then reaches that activity's compose content.
     */
    @get:Rule val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<AfricaApp>()

    /**
     * goOnline and secureDevice run before the activity starts, so it comes up connected and on a
     * secured device.
     */
    private fun launch(): ActivityScenario<MainActivity> {
        goOnline()
        secureDevice()
        return ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * onAllNodesWithTag returns an empty list when nothing matches, so each poll yields false
     * until the node appears instead of failing the test.
     */
    private fun shows(tag: String) = pollUntil { compose.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }

    private fun showsText(text: String) = pollUntil { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun aHeldMicSendsAVoiceNoteTheOtherPersonDownloadsAndPlays() {
        val chat = chatBetween(app.graph, "+254700000601", "+254700000602")
        // Granting RECORD_AUDIO up front means holding the mic records at once, with no permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val sender = launch()
        compose.openChat(chat)
        // Only down is sent here. The matching up comes after the hold, so the press spans both
        // clocks.
        compose.onNodeWithTag(MediaComposerTags.RECORD).performTouchInput { down(center) }
        // The finger stays down 1.5 s on the device's clock and the wall clock.
        repeat(15) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(100) }
        compose.onNodeWithTag(MediaComposerTags.RECORD).performTouchInput { up() }
        shows(MediaBubbleTags.VOICE)
        // After the bubble appears, the upload is awaited on the server. single() then asserts
        // that exactly one message was sent.
        pollUntil { ReplacementServer.state.convs.getValue(chat).msgs.isNotEmpty() }
        val note = ReplacementServer.state.convs.getValue(chat).msgs.single()
        assertEquals("voice", note.kind)
        sender.close()

        // Forgetting the sender's account and signing in as the other number reuses the same app
        // to play the part of the receiver.
        runBlocking { app.graph.forgetAccount() }
        signIn(app.graph, "+254700000602")
        launch()
        compose.openChat(chat)
        shows(MediaBubbleTags.VOICE_PLAY)
        compose.onNodeWithTag(MediaBubbleTags.VOICE_PLAY).performClick()
        // "❚❚" showing means playback started. "▶" coming back means it ended. The elapsed uptime
        // must be at least 1000 ms, so a note recorded over 1.5 s played for at least a second.
        showsText("❚❚")
        val started = SystemClock.uptimeMillis()
        showsText("▶")
        // The media id is read from the message's meta, and the downloader must have cached it,
        // which shows playback came from a real download.
        assertTrue(app.graph.mediaDownloader.isCached(note.meta!!.getValue("media_id").jsonPrimitive.content))
        assertTrue(SystemClock.uptimeMillis() - started >= 1_000)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPickedPhotoReachesTheServerAndOpensInTheViewer() {
        val chat = chatBetween(app.graph, "+254700000603", "+254700000604")
        val photo = File(app.filesDir, "media/picked.jpg").apply { parentFile!!.mkdirs() }
        // A 640×480 bitmap filled with a single colour is written as a JPEG at quality 90 into
        // filesDir/media.
        val bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply { Canvas(this).drawColor(Color.rgb(30, 120, 200)) }
        photo.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val scenario = launch()
        compose.openChat(chat)
        compose.onNodeWithTag(MediaComposerTags.ATTACH).performClick()
        compose.onNodeWithTag(ChatTags.ATTACH_GALLERY).performClick()
        // The gallery picker never runs under Robolectric. The test takes the started intent and
        // returns RESULT_OK with a FileProvider uri, using the authority built from the package
        // name plus ".fileprovider".
        scenario.onActivity {
            val picker = shadowOf(it).nextStartedActivityForResult
            val uri = FileProvider.getUriForFile(it, "${it.packageName}.fileprovider", photo)
            shadowOf(it).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
        shows(MediaBubbleTags.IMAGE)
        pollUntil { ReplacementServer.state.convs.getValue(chat).msgs.isNotEmpty() }
        assertEquals("image", ReplacementServer.state.convs.getValue(chat).msgs.single().kind)
        // Tapping the image bubble must open the photo viewer.
        compose.onNodeWithTag(MediaBubbleTags.IMAGE).performClick()
        shows(PhotoViewerTags.IMAGE)
    }

    @Test
    fun aPhotoTakenWhileTheActivityIsRecreatedIsStillSent() {
        val chat = chatBetween(app.graph, "+254700000606", "+254700000607")
        val scenario = launch()
        compose.openChat(chat)
        compose.onNodeWithTag(MediaComposerTags.ATTACH).performClick()
        compose.onNodeWithTag(ChatTags.ATTACH_CAMERA).performClick()
        lateinit var camera: Intent
        scenario.onActivity { camera = shadowOf(it).nextStartedActivityForResult.intent }
        // The camera intent carries the output uri in EXTRA_OUTPUT. Its last path segment names
        // the outbound file the app expects the photo in, so the test writes a small JPEG there
        // itself.
        val uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        app.graph.mediaStore.outboundFile(uri.lastPathSegment!!).outputStream().use {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        // The activity is recreated before the camera result arrives, and the result is then
        // delivered to the new instance. The message reaching the server shows that the pending
        // capture survived recreation.
        scenario.recreate()
        scenario.onActivity { shadowOf(it).receiveResult(camera, Activity.RESULT_OK, Intent()) }
        pollUntil { ReplacementServer.state.convs.getValue(chat).msgs.isNotEmpty() }
        assertEquals("image", ReplacementServer.state.convs.getValue(chat).msgs.single().kind)
    }

    @Test
    @Config(qualifiers = "w411dp-h914dp-xxhdpi")
    fun aBuyOverTheVerificationFreeLimitPassesTheWidgetAndReachesTheRailInstructions() {
        signIn(app.graph, "+254700000605")
        runBlocking { app.graph.money.provision(confirms) }
        launch()
        shows(KitTab.Balance.tag)
        compose.onNodeWithTag(KitTab.Balance.tag).performClick()
        shows(MoneyTags.BUY)
        compose.onNodeWithTag(MoneyTags.BUY).performClick()
        shows("key-1")
        // Tapping the keypad keys 1, 5 and 0 enters an amount of 150.
        listOf("key-1", "key-5", "key-0").forEach { compose.onNodeWithTag(it).performClick() }
        // The hint reads "Next, …" once the app holds a verified decision and the amount.
        val next = hasTestTag(BuyTags.HINT) and hasText(app.getString(R.string.ramp_buy_hint_next, "Baobab Pay"))
        // The hint names the first partner once a decision and amount are held. After it appears,
        // continue leads to the verification screen.
        pollUntil { compose.onAllNodes(next).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag(BuyTags.CONTINUE).performClick()
        shows(VerifyTags.CONTINUE)
        compose.onNodeWithTag(VerifyTags.CONTINUE).performClick()
        // The same "Next" hint is awaited again after verifying, and only then does continue lead
        // to the rail instructions.
        pollUntil { compose.onAllNodes(next).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag(BuyTags.CONTINUE).performClick()
        shows(BuyRailTags.STEPS)
    }
}
