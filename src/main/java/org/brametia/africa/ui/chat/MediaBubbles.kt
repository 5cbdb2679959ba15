/*
 * Draws chat media bubbles in Compose from a shared `MediaBubbleState`, reading its image, loading
 * flag, media id, local path, size and duration. `ImageBubble` shows the image, a spinner or a
 * text placeholder. `VoiceBubble` shows a play/pause button and a duration label. Both report taps
 * through callbacks and never change the state themselves. The two top-level helpers turn
 * milliseconds and byte counts into the labels these bubbles show.
 */
package org.brametia.africa.ui.chat

import android.content.res.Resources
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.brametia.africa.R
import org.brametia.africa.ui.kit.tag

/**
 * Renders an image inside a message bubble, or a placeholder while the
 * image is missing or loading. Tapping the image, or the placeholder when
 * the media can be fetched, calls `onTap`.
 */
@Composable
internal fun ImageBubble(
    state: MediaBubbleState,
    onTap: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val image = state.image
    val resources = LocalContext.current.resources
    // The placeholder is tappable only when there is no image, nothing is loading, a media id
    // exists and no local file is set yet, so a tap can start a fetch. Once an image exists, the
    // inner `Image` takes the tap instead.
    val isFetchable = image == null && !state.loading && state.mediaId != null && state.localPath == null
    val boxModifier = modifier
        .fillMaxWidth()
        .height(200.dp)
        .clip(RoundedCornerShape(12.dp))
        .background(MaterialTheme.colorScheme.surfaceVariant)
        .let { m -> if (isFetchable) m.clickable(onClick = onTap) else m }
        .let { m -> if (image == null) m.tag("bubble-image-placeholder") else m }

    Box(modifier = boxModifier, contentAlignment = Alignment.Center) {
        // Branch order matters: a present image wins even if `loading` is still true, and only
        // then does loading show the spinner.
        when {
            image != null -> {
                Image(
                    bitmap = image,
                    contentDescription = stringResource(R.string.chat_media_photo_description),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(200.dp)
                        .clickable(onClick = onTap)
                        .tag("bubble-image"),
                    contentScale = ContentScale.Crop,
                )
            }
            state.loading -> {
                CircularProgressIndicator(modifier = Modifier.size(28.dp))
            }
            else -> {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Text(
                        text = stringResource(R.string.chat_media_photo),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    val sizeBytes = state.sizeBytes
                    // A local path takes precedence and shows the opening text, even when a size
                    // is known. Otherwise a known size is added to the tap hint, for example
                    // 2,400,000 bytes gives the "2.4" MB form.
                    val hint = when {
                        state.localPath != null -> stringResource(R.string.chat_media_opening)
                        sizeBytes != null -> stringResource(R.string.chat_media_tap_to_load_size, humanBytes(resources, sizeBytes))
                        else -> stringResource(R.string.chat_media_tap_to_load)
                    }
                    Text(
                        text = hint,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
    }
}

/**
 * Voice-note row: play/pause button plus duration. The button calls
 * `onPlayPause` and is disabled while the note is loading.
 */
@Composable
internal fun VoiceBubble(
    state: MediaBubbleState,
    playing: Boolean,
    onPlayPause: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.fillMaxWidth().tag("bubble-voice"),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(MaterialTheme.colorScheme.primary)
                .clickable(enabled = !state.loading, onClick = onPlayPause)
                .tag("bubble-voice-play"),
            contentAlignment = Alignment.Center,
        ) {
            // While loading, the spinner replaces the play/pause glyph, and the click above is
            // disabled at the same time.
            if (state.loading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = MaterialTheme.colorScheme.onPrimary,
                )
            } else {
                Text(
                    text = if (playing) "❚❚" else "▶",
                    color = MaterialTheme.colorScheme.onPrimary,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        }
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            val durationMs = state.durationMs
            // A null duration falls back to the generic voice-note label rather than "0:00", even
            // though `formatDuration` would accept null.
            val durationLabel = if (durationMs != null) formatDuration(durationMs) else stringResource(R.string.chat_media_voice_note)
            Text(text = durationLabel, style = MaterialTheme.typography.bodyMedium)
            // The tap-to-play hint appears only when no local file exists and nothing is loading.
            if (state.localPath == null && !state.loading) {
                Text(
                    text = stringResource(R.string.chat_media_tap_to_play),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}

fun formatDuration(millis: Int?): String {
    // Integer division truncates partial seconds, so 125,999 ms becomes 125 s, then "2:05". Null
    // counts as 0, and negative input is clamped to "0:00". Minutes are not wrapped into hours, so
    // 3,600,000 ms gives "60:00".
    val total = (millis ?: 0) / 1000
    val s = if (total < 0) 0 else total
    val m = s / 60
    val rem = s % 60
    return "$m:${rem.toString().padStart(2, '0')}"
}

fun humanBytes(res: Resources, bytes: Long): String = when {
    // Thresholds are decimal (1,000), not 1,024. For example, 1,500,000 bytes gives "1.5" in the
    // MB string, and 999,999 bytes gives 999 in the KB string by integer division. `"%.1f".format`
    // uses the default locale, so the decimal separator can be a comma.
    bytes >= 1_000_000 -> res.getString(R.string.chat_media_bytes_mb, "%.1f".format(bytes / 1_000_000.0))
    bytes >= 1_000 -> res.getString(R.string.chat_media_bytes_kb, bytes / 1_000)
    else -> res.getString(R.string.chat_media_bytes_b, bytes)
}
