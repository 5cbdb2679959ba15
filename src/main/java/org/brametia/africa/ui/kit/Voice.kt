/*
 * Draws a chat voice-note row in Compose: a round button, a bar waveform from KitWave and the
 * duration. One streamGated flag, derived from data saver, ownership and download state, picks the
 * button icon, its spoken label, which callback a tap runs, and whether the waveform or a load
 * prompt appears. Playback progress comes in as a count of bars to highlight; the row keeps no
 * playback state itself.
 */
package org.brametia.africa.ui.kit

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.brametia.africa.R

// 24 fixed bar heights; each is scaled by 0.22 into dp (at least 3 dp).
private val WAVE = listOf(18, 32, 46, 28, 62, 78, 54, 40, 70, 88, 60, 34, 52, 74, 44, 26, 58, 80, 48, 30, 66, 42, 24, 36)

/** The 22 dp waveform - bars before [playedBars] are drawn in the primary color. */
@Composable
public fun KitWave(modifier: Modifier = Modifier, playedBars: Int = 0) {
    // The 22 dp height bounds the tallest bar: 88 × 0.22 gives 19.36 dp, so every bar fits and is
    // centered vertically.
    Row(
        modifier = modifier.height(22.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With playedBars = 5, bars 0 to 4 take the primary color and the other 19 the strong line
        // color; 0 leaves all unplayed, and 24 or more colors them all.
        WAVE.forEachIndexed { index, height ->
            Box(
                Modifier
                    .weight(1f)
                    .width(2.dp)
                    .height((height * 0.22f).dp.coerceAtLeast(3.dp))
                    .background(
                        if (index < playedBars) MaterialTheme.colorScheme.primary else Kit.colors.lineStrong,
                        RoundedCornerShape(1.dp),
                    ),
            )
        }
    }
}

/**
 * Voice-note row: a 31 dp play button, the waveform track and the duration.
 *
 * When data saver is on and the note is neither mine nor downloaded, the button calls
 * [onDownload] instead of [onPlay] and a "tap to load" label replaces the waveform.
 */
@Composable
public fun KitVoiceNote(
    duration: String,
    modifier: Modifier = Modifier,
    mine: Boolean = false,
    downloaded: Boolean = true,
    dataSaver: Boolean = false,
    playedBars: Int = 0,
    onPlay: () -> Unit = {},
    onDownload: () -> Unit = {},
    tag: String? = null,
) {
    // Gated only when all three hold, such as a received, undownloaded note with data saver on;
    // notes sent by the user or already downloaded always play.
    val streamGated = dataSaver && !mine && !downloaded
    Row(
        modifier = modifier
            .widthIn(min = 150.dp)
            .let { if (tag != null) it.tag(tag) else it },
        horizontalArrangement = Arrangement.spacedBy(KitSpace.gap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Keyed on the flag and both callbacks, so the click lambda is rebuilt only when one
        // changes and a tap always sees the current gating.
        val onTap = remember(streamGated, onDownload, onPlay) {
            { if (streamGated) onDownload() else onPlay() }
        }
        Box(
            Modifier
                .size(31.dp)
                .background(MaterialTheme.colorScheme.primary, CircleShape)
                .clickable(onClick = onTap),
            contentAlignment = Alignment.Center,
        ) {
            // The duration fills the string's format argument, so screen readers announce a play
            // or download action for that length.
            Icon(
                imageVector = if (streamGated) KitIcons.trayDown else KitIcons.play,
                contentDescription = stringResource(
                    if (streamGated) R.string.kit_voice_note_download else R.string.kit_voice_note_play,
                    duration,
                ),
                modifier = Modifier.size(15.dp),
                tint = MaterialTheme.colorScheme.onPrimary,
            )
        }
        // When gated, the load text replaces both the waveform and the duration.
        if (streamGated) {
            Text(
                text = stringResource(R.string.kit_voice_note_tap_to_load),
                color = Kit.colors.inkFaint,
                fontSize = 12.sp,
            )
        } else {
            // Weight gives the waveform whatever width the button and duration leave, in a row at
            // least 150 dp wide.
            KitWave(Modifier.weight(1f), playedBars)
            Text(text = duration, color = Kit.colors.inkFaint, fontSize = 12.sp)
        }
    }
}
