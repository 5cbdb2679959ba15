@file:JvmName("MediaControllerKt")

package org.brametia.africa.ui.chat

import android.graphics.BitmapFactory
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.io.File
import org.brametia.africa.media.MediaDownloader
import org.brametia.africa.media.NoVoicePlayer
import org.brametia.africa.media.SystemVoicePlayer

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
