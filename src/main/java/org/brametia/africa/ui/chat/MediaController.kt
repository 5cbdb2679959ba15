package org.brametia.africa.ui.chat

import android.graphics.BitmapFactory
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import org.brametia.africa.data.local.MessageEntity
import org.brametia.africa.data.local.MessageKind
import org.brametia.africa.media.MediaDownloader
import org.brametia.africa.media.NoVoicePlayer
import org.brametia.africa.media.SystemVoicePlayer
import org.brametia.africa.media.VoicePlayer
import org.brametia.africa.media.decodeImageFile

/**
 * Chat media lifecycle. Owns the Compose-observable per-message media state,
 * the full-screen photo viewer, voice play/pause and on-demand downloads.
 *
 * Files come from the message's local path or from [MediaDownloader]; this
 * holds only the bitmaps and playback flags derived from them.
 */
class MediaController(
    private val scope: CoroutineScope,
    private val downloader: MediaDownloader? = null,
    private val player: VoicePlayer = NoVoicePlayer(),
    private val decode: (File) -> ImageBitmap? = ::decodeImageFile,
    private val decodeFull: (File) -> ImageBitmap? = ::decodeFullImage
) {
    private data class Entry(
        val file: File? = null,
        val image: ImageBitmap? = null,
        val loading: Boolean = false
    )

    /**
     * Keyed by message id. Being snapshot state, a change here recomposes every reader of
     * [stateOf].
     */
    private val entries = mutableStateMapOf<String, Entry>()
    var playingId: String? by mutableStateOf(null)
        private set
    var viewing: PhotoView? by mutableStateOf(null)
        private set

    /** Full-screen photo viewer content. */
    data class PhotoView(
        val messageId: String,
        val image: ImageBitmap? = null,
        val loading: Boolean = false,
        val failed: Boolean = false
    )

    fun stateOf(message: MessageEntity): MediaBubbleState {
        val entry = entries[message.id]
        return MediaBubbleState(
            mediaId = message.mediaId,
            localPath = message.mediaLocalPath ?: entry?.file?.absolutePath,
            sizeBytes = (message.mediaLocalPath ?: entry?.file?.absolutePath)
                ?.let { File(it).takeIf(File::exists)?.length() },
            durationMs = message.mediaDurationMs,
            loading = entry?.loading == true,
            image = entry?.image
        )
    }

    /** On-device images decode onto the entry whenever the local file exists
     *  (never downloads). */
    fun ensureLocal(message: MessageEntity) {
        // Repeated calls, such as one per recomposition, stop here once a bitmap exists or a
        // decode or download is in flight.
        if (entries[message.id]?.image != null || entries[message.id]?.loading == true) return
        val file = localFileFor(message) ?: return
        if (message.kind != MessageKind.IMAGE) {
            // Non-image media only needs the file remembered.
            entries[message.id] = Entry(file = file)
            return
        }
        entries[message.id] = Entry(file = file, loading = true)
        scope.launch {
            val bitmap = withContext(Dispatchers.IO) { decode(file) }
            entries[message.id] = Entry(file = file, image = bitmap)
        }
    }

    /**
     * Downloads the message's media (no-op for in-flight downloads, messages
     * without media or when no downloader is set); images are decoded inline.
     */
    fun fetch(message: MessageEntity) {
        val mediaId = message.mediaId ?: return
        // At most one download per message runs at a time.
        if (entries[message.id]?.loading == true) return
        val downloader = downloader ?: return
        // Copy keeps any file or image already held while flagging the download.
        entries[message.id] = (entries[message.id] ?: Entry()).copy(loading = true)
        scope.launch {
            val file = downloader.fetch(mediaId)
            if (file == null) {
                // On failure only the loading flag is cleared, so an earlier file or image
                // survives.
                entries[message.id] = (entries[message.id] ?: Entry()).copy(loading = false)
                return@launch
            }
            val image = if (message.kind == MessageKind.IMAGE) {
                withContext(Dispatchers.IO) { decode(file) }
            } else {
                null
            }
            entries[message.id] = Entry(file = file, image = image)
        }
    }

    /** Photo tap: open the viewer if decoded, download if not. */
    fun tapPhoto(message: MessageEntity) {
        if (entries[message.id]?.image != null) {
            open(message)
        } else {
            fetch(message)
        }
    }

    /** Decode the full-resolution frame asynchronously for the viewer. */
    fun open(message: MessageEntity) {
        val file = localFileFor(message)
        if (file == null) {
            viewing = PhotoView(messageId = message.id, failed = true)
            return
        }
        viewing = PhotoView(messageId = message.id, loading = true)
        scope.launch {
            val full = withContext(Dispatchers.IO) { decodeFull(file) }
            // The viewer may have been closed or switched to another photo while decoding, so a
            // late result for this message is dropped.
            if (viewing?.messageId != message.id) return@launch
            viewing = PhotoView(
                messageId = message.id,
                image = full,
                failed = full == null
            )
        }
    }

    fun closeViewer() {
        viewing = null
    }

    /** Voice-note play/pause. Playback starts immediately when the audio is
     *  available locally and otherwise once the download finishes. */
    fun playPause(message: MessageEntity) {
        // Tapping the note that is playing stops it.
        if (playingId == message.id) {
            player.stop()
            playingId = null
            return
        }
        // A file remembered from an earlier download is used when neither the message path nor the
        // cache has one.
        val file = localFileFor(message)
            ?: entries[message.id]?.file
        if (file == null) {
            fetchThenPlay(message)
            return
        }
        playingId = message.id
        player.play(file) {
            // Clear only if this message is still the one playing, since another note may have
            // started before this one finished.
            if (playingId == message.id) playingId = null
        }
    }

    /** Downloads the voice note and starts playing it once available. */
    private fun fetchThenPlay(message: MessageEntity) {
        val mediaId = message.mediaId ?: return
        val downloader = downloader ?: return
        if (entries[message.id]?.loading == true) return
        entries[message.id] = (entries[message.id] ?: Entry()).copy(loading = true)
        scope.launch {
            val file = downloader.fetch(mediaId)
            // This replaces the entry whatever the download result, so loading always ends here; a
            // null file leaves nothing to play.
            entries[message.id] = Entry(file = file)
            if (file != null) {
                playingId = message.id
                player.play(file) {
                    // Clear only if this message is still the one playing, since another note may
                    // have started before this one finished.
                    if (playingId == message.id) playingId = null
                }
            }
        }
    }

    /** The message's local file, or the downloader's cached copy. */
    private fun localFileFor(message: MessageEntity): File? {
        message.mediaLocalPath?.let { path ->
            val file = File(path)
            // An empty file counts as absent, so the downloader's cached copy is tried instead.
            if (file.exists() && file.length() > 0L) return file
        }
        val mediaId = message.mediaId ?: return null
        return downloader?.cachedFile(mediaId)
    }

    fun release() {
        player.release()
        playingId = null
        viewing = null
    }
}

/**
 * Decode for the viewer, downsampled by a power-of-two [BitmapFactory.Options.inSampleSize]
 * while the halved longest side still reaches [maxDimension] (done at decode time, so the
 * full bitmap never materializes). Null if the bounds can't be read or decoding fails.
 */
fun decodeFullImage(file: File, maxDimension: Int = VIEWER_MAX_DIMENSION): ImageBitmap? = runCatching {
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(file.absolutePath, bounds)
    val longest = maxOf(bounds.outWidth, bounds.outHeight)
    // Bounds-only decoding leaves outWidth and outHeight at -1 when the file can't be read.
    if (longest <= 0) return@runCatching null
    var sample = 1
    // With longest 5000 and max 2048, 5000/2 = 2500 stays at or above 2048, so sample is 2. Then
    // 5000/4 = 1250 is below 2048 and the loop stops. The result keeps the longest side at or
    // above the max.
    while (longest / (sample * 2) >= maxDimension) sample *= 2
    BitmapFactory.Options().apply { inSampleSize = sample }
        .let { BitmapFactory.decodeFile(file.absolutePath, it) }
        ?.asImageBitmap()
}.getOrNull()

const val VIEWER_MAX_DIMENSION = 2048

/** Remembers a [MediaController] per downloader and releases it when it leaves composition. */
@Composable
fun rememberMediaController(downloader: MediaDownloader? = null): MediaController {
    val scope = rememberCoroutineScope()
    val controller = remember(downloader) {
        MediaController(scope, downloader, if (downloader != null) SystemVoicePlayer() else NoVoicePlayer())
    }
    // Keyed on the controller, so a new downloader also releases the old controller's player.
    DisposableEffect(controller) { onDispose { controller.release() } }
    return controller
}
