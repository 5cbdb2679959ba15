package org.brametia.africa.ui.you

import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.brametia.africa.media.ImageCompressor
import java.io.File
import java.util.UUID

private const val TAG = "AvatarPicker"

/**
 * Opens the system photo picker and delivers the chosen picture, already small enough, as a file in the app's cache.
 * [onPicked] runs only when a file was produced; a pick that can't be read or resized calls [onFailed] instead, so the
 * caller never has to tell the two apart by nulls.
 */
@Composable
fun rememberAvatarPicker(onPicked: (File) -> Unit, onFailed: () -> Unit = {}): () -> Unit {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // A pick can finish after later recompositions, so use the newest callbacks, not those
    // captured at launch.
    val currentOnPicked by rememberUpdatedState(onPicked)
    val currentOnFailed by rememberUpdatedState(onFailed)

    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        uri ?: return@rememberLauncherForActivityResult
        scope.launch {
            // A fresh name for each pick keeps two picks from sharing one file.
            val target = File(context.cacheDir, "avatar-${UUID.randomUUID()}.jpg")
            @Suppress("TooGenericExceptionCaught") // bytes off-device can fail any way at all; one failure UX covers them all
            val result = withContext(Dispatchers.IO) {
                // Caps the output at 48 × 1024 = 49,152 bytes and 256 px on the longest edge.
                runCatching { ImageCompressor.compress(context, uri, target, maxBytes = 48 * 1024, maxEdgePx = 256) }
                    .onFailure { Log.w(TAG, "could not read the chosen picture", it) }
                    .getOrNull()
            }
            if (result != null) {
                currentOnPicked(result)
            } else {
                // Removes whatever compress may have left at target before reporting failure.
                target.delete()
                currentOnFailed()
            }
        }
    }

    // Keyed on the launcher so callers get the same lambda across recompositions.
    return remember(launcher) {
        {
            launcher.launch(
                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
            )
        }
    }
}
