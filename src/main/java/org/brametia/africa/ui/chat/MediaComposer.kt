package org.brametia.africa.ui.chat

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.brametia.africa.R
import org.brametia.africa.data.local.MessageKind
import org.brametia.africa.media.ImageCompressor
import org.brametia.africa.media.LocalMediaStore
import org.brametia.africa.media.VoiceRecorder
import java.util.UUID

/** Size limit handed to the image compressor for outgoing photos. */
private const val MAX_IMAGE_BYTES = 2L * 1024 * 1024

/** The four-minute ceiling for a latched recording. */
private const val MAX_RECORDING_MS = 4 * 60 * 1000

/**
 * Elapsed time updates about ten times a second.
 */
private const val TICK_MS = 100L

/**
 * Photo picking, camera capture and hold-to-record voice notes for the chat composer. Each
 * finished item is handed to [onMedia].
 */
@Composable
internal fun rememberComposerMedia(
    store: LocalMediaStore,
    onMedia: (MessageKind, String, String, Int?) -> Unit,
): ComposerMedia {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // The launchers below stay registered across recompositions, so they must call whatever
    // is current now rather than whatever was current when they were registered.
    val currentOnMedia by rememberUpdatedState(onMedia)

    // Photos from the picker and the camera both go through queuePhoto, which compresses them
    // and queues the message.
    var notice by remember { mutableStateOf<Int?>(null) }
    val queuePhoto: (Uri) -> Job = { uri ->
        scope.launch {
            val out = store.outboundFile("${UUID.randomUUID()}.jpg")
            val compressed = withContext(Dispatchers.IO) {
                ImageCompressor.compress(context, uri, out, MAX_IMAGE_BYTES)
            }
            // A null result means compression failed and no message is queued.
            if (compressed == null) {
                notice = R.string.chat_composer_photo_failed
            } else {
                currentOnMedia(MessageKind.IMAGE, compressed.absolutePath, "image/jpeg", null)
            }
        }
    }
    val pickPhoto = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { picked -> if (picked != null) queuePhoto(picked) }

    // The camera writes into a URI it is handed rather than returning one. We keep the URI until
    // the result comes back, so we never try to read a file the camera has not finished writing.
    // It is saved with the activity, so a capture survives the activity being recreated meanwhile.
    var cameraUri by rememberSaveable { mutableStateOf<Uri?>(null) }
    val takePhoto = rememberLauncherForActivityResult(
        ActivityResultContracts.TakePicture(),
    ) { ok ->
        val uri = cameraUri
        // The URI is cleared before it is used, so a later result can never pick up this capture
        // again.
        cameraUri = null
        // The camera's own full-size file goes once its photo is compressed into another, or at
        // once when the capture is cancelled.
        if (uri != null) scope.launch {
            if (ok) queuePhoto(uri).join()
            context.contentResolver.delete(uri, null, null)
        }
    }

    val recorder = remember { VoiceRecorder(context) }
    // Checked once here; after that, only the permission result below updates it.
    var hasMicPermission by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED,
        )
    }

    // Hold-to-record state. While the finger is down the gesture owns it; a quick tap instead
    // latches the recording, which then runs until the next press ends it or the time limit is
    // reached.
    var wantsToRecord by remember { mutableStateOf(false) }
    var isLatched by remember { mutableStateOf(false) }
    var elapsedMs by remember { mutableIntStateOf(0) }

    val requestMicPermission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted -> hasMicPermission = granted }

    // Leaving the composition also releases an active recording.
    DisposableEffect(Unit) { onDispose { if (recorder.isRecording) recorder.cancel() } }

    // A running recording is cancelled when the screen stops, so the microphone is not held
    // while the app is in the background.
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP && recorder.isRecording) {
                recorder.cancel()
                // Clearing both flags stops the timer and disarms the time limit as well.
                isLatched = false
                wantsToRecord = false
            }
        }
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }

    // The time limit: once a latched recording reaches MAX_RECORDING_MS it is stopped and sent.
    LaunchedEffect(isLatched, elapsedMs >= MAX_RECORDING_MS) {
        if (isLatched && elapsedMs >= MAX_RECORDING_MS) {
            isLatched = false
            wantsToRecord = false
            // stop() may yield null, in which case nothing is sent.
            recorder.stop()?.let {
                currentOnMedia(MessageKind.VOICE, it.file.absolutePath, it.contentType, it.durationMs)
            }
        }
    }

    // Counts elapsed time while a recording is wanted.
    LaunchedEffect(wantsToRecord) {
        // The counter resets whenever wantsToRecord changes, so each recording starts at 0 and
        // stopping leaves 0.
        elapsedMs = 0
        if (!wantsToRecord) return@LaunchedEffect
        val basis = System.currentTimeMillis()
        while (true) {
            // Elapsed time comes from the wall clock, not a tick count, so late delays don't add
            // up. Four minutes is 240000 ms, well inside Int range.
            elapsedMs = (System.currentTimeMillis() - basis).toInt()
            delay(TICK_MS)
        }
    }

    // Keyed on the permission so the gesture is rebuilt with the new value once access is granted.
    val gesture = remember(hasMicPermission, store, recorder) {
        recordGesture(
            micGranted = hasMicPermission,
            askForMic = { requestMicPermission.launch(Manifest.permission.RECORD_AUDIO) },
            latched = { isLatched },
            onLatched = { isLatched = it },
            onRecording = { wantsToRecord = it },
            start = { recorder.start(store.outboundFile("${UUID.randomUUID()}.ogg")) },
            cancel = recorder::cancel,
            stop = {
                recorder.stop()?.let {
                    currentOnMedia(MessageKind.VOICE, it.file.absolutePath, it.contentType, it.durationMs)
                }
            },
        )
    }

    return ComposerMedia(
        // pickPhoto
        {
            notice = null
            val request = PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
            // launch throws if no activity can handle the request, so that case is caught here.
            runCatching {
                pickPhoto.launch(request)
            }.onFailure { notice = R.string.chat_composer_no_picker }
        },
        // takePhoto
        {
            notice = null
            val out = store.outboundFile("${UUID.randomUUID()}.jpg")
            val uri = runCatching {
                FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    out,
                )
            }.getOrNull()
            // If no URI can be made or the camera can't be launched, drop the pending capture
            // and the unused file again.
            cameraUri = uri
            if (uri == null) {
                cameraUri = null
                out.delete()
                notice = R.string.chat_composer_no_camera
            } else {
                // launch throws if no activity can handle the request, so that case is caught
                // here.
                runCatching { takePhoto.launch(uri) }.onFailure {
                    cameraUri = null
                    out.delete()
                    notice = R.string.chat_composer_no_camera
                }
            }
        },
        gesture,
        wantsToRecord,
        isLatched,
        elapsedMs,
        notice,
        // dismissNotice
        { notice = null },
    )
}

/**
 * The voice-note gesture, taking its state as arguments. Hold to record and release to send;
 * a quick tap latches the recording instead, and the next press ends it (released: send,
 * cancelled: discard).
 */
internal fun recordGesture(
    micGranted: Boolean,
    askForMic: () -> Unit,
    latched: () -> Boolean,
    onLatched: (Boolean) -> Unit,
    onRecording: (Boolean) -> Unit,
    start: () -> Unit,
    cancel: () -> Unit,
    stop: () -> Unit,
    now: () -> Long = System::currentTimeMillis,
): Modifier = Modifier.pointerInput(micGranted) {
    val tapTimeout = viewConfiguration.longPressTimeoutMillis
    detectTapGestures(
        onPress = {
            if (latched()) {
                // A latched recording is running; this press ends it.
                val tappedStop = tryAwaitRelease()
                onLatched(false)
                onRecording(false)
                if (tappedStop) stop() else cancel()
                return@detectTapGestures
            }
            if (!micGranted) {
                // Asking only requests permission; the user has to press again to record.
                askForMic()
                return@detectTapGestures
            }
            onRecording(true)
            // Start recording on press; if the recorder can't start, drop back out.
            if (runCatching { start() }.isFailure) {
                onRecording(false)
                return@detectTapGestures
            }
            val pressedAt = now()
            var tappedStop = false
            var wasATap = false
            try {
                tappedStop = tryAwaitRelease()
                // A press counts as a tap only if it was released, not cancelled, within the
                // long-press timeout. With a 500 ms timeout, releasing at 300 ms latches the
                // recording, while releasing at 800 ms sends it.
                wasATap = tappedStop && now() - pressedAt < tapTimeout
            } finally {
                if (wasATap) {
                    // Recording continues until the next press.
                    onLatched(true)
                } else {
                    onRecording(false)
                    // Released: send. Cancelled: discard.
                    if (tappedStop) stop() else cancel()
                }
            }
        },
    )
}
