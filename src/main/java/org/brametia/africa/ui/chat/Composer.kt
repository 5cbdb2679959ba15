/*
 * Builds the chat input bar: a draft text field, or a recording pill in its place while a
 * recording runs, flanked by attach, send or record, and pay buttons. The caller owns all state
 * except one local flag that opens the attach dialog; draft edits go back out through onDraft. A
 * null ComposerMedia removes every media control, and its recording flag decides which centre
 * content and which trailing button appear. While recording, elapsed time drives the pill's wave
 * sweep and timer, and the latched flag picks the hint text.
 */
package org.brametia.africa.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import org.brametia.africa.R
import org.brametia.africa.ui.kit.Kit
import org.brametia.africa.ui.kit.KitCircleButton
import org.brametia.africa.ui.kit.KitHairline
import org.brametia.africa.ui.kit.KitIcons
import org.brametia.africa.ui.kit.KitRadius
import org.brametia.africa.ui.kit.KitSize
import org.brametia.africa.ui.kit.KitWave
import org.brametia.africa.ui.kit.tag

/**
 * The sweep index is taken modulo WAVE_BARS + 1, so it runs from 0 through 24 before wrapping.
 */
private const val WAVE_BARS = 24

/**
 * Milliseconds per sweep step: at 1000 ms the index is 1000 / 60 = 16, and at 1500 ms it is 25 %
 * 25 = 0, so the sweep restarts about every 1.5 seconds.
 */
private const val SWEEP_MS = 60

/**
 * The composer: the draft field, or, while recording, the pill replacing it.
 *
 * A null [media] hides the notice, the attach button and the record button.
 */
@Composable
internal fun Composer(
    draft: String,
    onDraft: (String) -> Unit,
    onSend: () -> Unit,
    onPay: () -> Unit,
    media: ComposerMedia?,
) {
    // Only this flag lives here; it opens the attach dialog and is held by remember within this
    // composition.
    var attaching by remember { mutableStateOf(false) }
    // Comparing with true makes a null media count as not recording.
    val recording = media?.recording == true

    // The media check means the dialog never shows without handlers, and each choice clears the
    // flag before calling the media callback so the dialog closes either way.
    if (attaching && media != null) {
        AttachSheet(
            onDismiss = { attaching = false },
            onCamera = { attaching = false; media.onCapture() },
            onGallery = { attaching = false; media.onAttach() },
        )
    }

    // Stacks a hairline, the optional notice and the input row, all on the background colour.
    Column(Modifier.background(MaterialTheme.colorScheme.background)) {
        KitHairline()
        // The notice is a string resource id, resolved with stringResource.
        media?.notice?.let { notice ->
            // Tapping the notice dismisses it.
            Text(
                stringResource(notice),
                Modifier
                    .fillMaxWidth()
                    .clickable(onClick = media.onNoticeShown)
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                    .tag("media-notice"),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Left to right: attach, the flexible centre box, send or record, then pay.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 10.dp, top = 8.dp, end = 10.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Attach: only with media wired, and not mid-recording.
            if (media != null && !recording) {
                // Tapping only sets the flag; the dialog above then renders on the next
                // recomposition.
                KitCircleButton(
                    KitIcons.image,
                    stringResource(R.string.chat_composer_photo),
                    onClick = { attaching = true },
                    tag = "composer-attach",
                )
            }

            // weight(1f) gives the centre box all width the buttons leave, and its minimum height
            // matches the circle buttons.
            Box(
                Modifier
                    .weight(1f)
                    .heightIn(min = KitSize.circle)
                    .clip(RoundedCornerShape(KitRadius.capsule))
                    .background(
                        // Tinted while recording.
                        if (recording) MaterialTheme.colorScheme.primaryContainer
                        else MaterialTheme.colorScheme.surface,
                    )
                    .padding(horizontal = 16.dp, vertical = 11.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                if (recording) {
                    // The !! holds because recording can only be true when media is non-null.
                    RecordingPill(media!!.elapsedMs, media.latched)
                } else {
                    DraftField(draft, onDraft)
                }
            }

            // Send while there is a draft to send; otherwise the record button.
            if (!recording && draft.isNotBlank()) {
                // isNotBlank means a draft of only spaces shows the record button instead, and
                // with no media and a blank draft no trailing button appears at all.
                KitCircleButton(
                    KitIcons.arrowUp,
                    stringResource(R.string.chat_composer_send),
                    onClick = onSend,
                    primary = true,
                    tag = "send",
                )
            } else if (media != null) {
                // Driven by the record gesture rather than a click.
                KitCircleButton(
                    KitIcons.mic,
                    stringResource(R.string.chat_composer_talk),
                    modifier = media.recordGesture,
                    primary = recording,
                    tag = "composer-record",
                )
            }
            // Pay is always shown, highlighted as primary when the draft is blank and disabled
            // while recording.
            KitCircleButton(
                KitIcons.wallet,
                stringResource(R.string.chat_action_pay),
                onClick = onPay,
                primary = draft.isBlank(),
                enabled = !recording,
                tag = "pay",
            )
        }
    }
}

/** Photo from the camera or the gallery. */
@Composable
private fun AttachSheet(
    onDismiss: () -> Unit,
    onCamera: () -> Unit,
    onGallery: () -> Unit,
) {
    // Both a tap outside and the Close button call onDismiss, so the caller's flag is the only
    // thing that hides the dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onDismiss, content = { Text("Close") }) },
        title = { Text("Attach") },
        text = {
            Column {
                TextButton(
                    onCamera,
                    Modifier.tag("attach-camera"),
                    content = { Text("Take a photo") },
                )
                TextButton(
                    onGallery,
                    Modifier.tag("attach-gallery"),
                    content = { Text("Choose a photo") },
                )
            }
        },
    )
}

/**
 * The field is fully hoisted: it shows the draft it is given and reports every edit through
 * onDraft. Both children sit in the caller's Box, so the placeholder and the field overlap. The
 * placeholder checks isEmpty, so a draft of only spaces hides it even though Composer still treats
 * that draft as blank.
 */
@Composable
private fun DraftField(draft: String, onDraft: (String) -> Unit) {
    // Placeholder drawn under the field while the draft is empty.
    if (draft.isEmpty()) {
        Text(
            stringResource(R.string.chat_composer_placeholder),
            color = Kit.colors.inkFaint,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
    // Input starts each sentence with a capital, and the field grows to at most five lines.
    BasicTextField(
        value = draft,
        onValueChange = onDraft,
        Modifier
            .fillMaxWidth()
            .tag("composer"),
        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
        textStyle = LocalTextStyle.current.merge(
            MaterialTheme.typography.bodyMedium.copy(color = MaterialTheme.colorScheme.onSurface),
        ),
        maxLines = 5,
        cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
    )
}

/**
 * Draws the wave, the formatted elapsed time and a hint, all in the accent ink colour.
 */
@Composable
private fun RecordingPill(elapsedMs: Int, latched: Boolean) {
    // Announced as a single phrase.
    val label = stringResource(R.string.chat_composer_recording)
    // The description covers the whole row, so its parts are not read out one by one.
    Row(
        Modifier
            .fillMaxWidth()
            .semantics { contentDescription = label },
        horizontalArrangement = Arrangement.spacedBy(9.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Sweeps across the bars as the recording time advances.
        KitWave(
            Modifier.width(64.dp),
            (elapsedMs / SWEEP_MS) % (WAVE_BARS + 1),
        )
        // Elapsed time is shown in bold, in a slightly larger size than the hint.
        Text(
            formatDuration(elapsedMs),
            color = Kit.colors.accentInk,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
        // Takes the leftover width so the hint sits at the row's end.
        Spacer(Modifier.weight(1f))
        // The latched flag alone chooses between the tap-to-stop and slide-to-cancel hints.
        Text(
            if (latched) stringResource(R.string.chat_composer_tap_to_stop)
            else stringResource(R.string.chat_composer_slide_to_cancel),
            color = Kit.colors.accentInk,
            fontSize = 12.sp,
        )
    }
}
