/*
 * Shows a chat photo fullscreen in a dialog, choosing between the decoded image, a spinner while
 * loading and a failure message, with a close button drawn over all three. The image goes through
 * a zoomable composable whose scale and offset are state keyed by the message id, so moving to
 * another message starts at 1x. Two pointer handlers share that state: the transform detector
 * updates scale and offset as fingers move, and a separate gesture loop waits for the last finger
 * to lift, then snaps a 1x offset back to zero. The viewer closes on a dialog dismiss request, the
 * close button, or a long enough downward drag at 1x.
 */
package org.brametia.africa.ui.chat

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import org.brametia.africa.R
import org.brametia.africa.ui.kit.KitIconButton
import org.brametia.africa.ui.kit.KitIcons
import org.brametia.africa.ui.kit.tag

/**
 * Fullscreen photo viewer overlay driven by [MediaController.PhotoView],
 * shown in a [Dialog].
 *
 * Gestures:
 * - Single-finger pan when zoomed in; drag-down dismiss at 1x.
 * - Pinch zoom 1x..5x.
 */
@Composable
fun PhotoViewer(
    view: MediaController.PhotoView,
    onDismiss: () -> Unit,
) {
    // With decorFitsSystemWindows off, content draws behind the system bars, which is why the
    // close button adds statusBarsPadding.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false,
        ),
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                .tag("photo-viewer"),
            contentAlignment = Alignment.Center,
        ) {
            // The image wins over the loading flag, so a present image shows even while loading is
            // still true; the failure text appears only when there is no image and loading is
            // false.
            if (view.image != null) {
                ZoomableImage(view = view, onDismiss = onDismiss)
            } else if (view.loading) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(36.dp)
                        .tag("photo-viewer-loading"),
                    color = Color.White,
                )
            } else {
                Text(
                    text = stringResource(R.string.chat_photo_failed),
                    modifier = Modifier
                        .padding(24.dp)
                        .tag("photo-viewer-failed"),
                    color = Color.White,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }

            // Close button, top-leading.
            KitIconButton(
                icon = KitIcons.close,
                contentDescription = stringResource(R.string.chat_photo_close),
                onClick = onDismiss,
                tag = "photo-viewer-close",
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .statusBarsPadding()
                    .padding(4.dp),
            )
        }
    }
}

/**
 * Image composable with pinch-zoom + pan + drag-down dismiss. Zoom and
 * pan state reset when the message id changes.
 */
@Composable
private fun ZoomableImage(
    view: MediaController.PhotoView,
    onDismiss: () -> Unit,
) {
    // Returns without drawing if no image is present.
    val bitmap = view.image ?: return
    val messageId = view.messageId
    // Keying remember and both pointerInput blocks on messageId resets scale and offset for a new
    // message and restarts the gesture coroutines so they hold the new state objects.
    val scale = remember(messageId) { mutableFloatStateOf(1f) }
    val offset = remember(messageId) { mutableStateOf(Offset.Zero) }
    val density = LocalDensity.current
    // For example, at density 3 the 140dp threshold is 420px of downward drag.
    val dismissThresholdPx = with(density) { DISMISS_DISTANCE.toPx() }

    Image(
        bitmap = bitmap,
        contentDescription = stringResource(R.string.chat_media_photo_description),
        modifier = Modifier
            .fillMaxSize()
            .tag("photo-viewer-image")
            .graphicsLayer(
                scaleX = scale.floatValue,
                scaleY = scale.floatValue,
                translationX = offset.value.x,
                translationY = offset.value.y,
            )
            .pointerInput(messageId) {
                // A drag at 1x that stops short of dismissing settles back once the last finger
                // lifts.
                awaitEachGesture {
                    // requireUnconsumed is false so this loop still sees the press even after the
                    // transform detector consumes it.
                    awaitFirstDown(requireUnconsumed = false)
                    // Reads events until no pointer is pressed, that is, until every finger has
                    // lifted.
                    do { val event = awaitPointerEvent() } while (event.changes.any { it.pressed })
                    // When zoomed in, the pan position is kept after release.
                    if (scale.floatValue == MIN_SCALE) offset.value = Offset.Zero
                }
            }
            .pointerInput(messageId) {
                // Centroid and rotation are ignored; only pan and zoom drive the state.
                detectTransformGestures { _, pan, zoom, _ ->
                    val nextScale = (scale.floatValue * zoom).coerceIn(MIN_SCALE, MAX_SCALE)
                    if (nextScale > MIN_SCALE) {
                        // Constrain pan so we can't drag the image fully
                        // offscreen once we've zoomed in.
                        val maxX = (size.width * (nextScale - 1f)) / 2f
                        // The bound is half the extra size, so a scaled edge can't pass the screen
                        // edge: width 1000px at scale 2 gives maxX 500.
                        val maxY = (size.height * (nextScale - 1f)) / 2f
                        // Scales the old offset by the zoom ratio before adding pan: offset x 100
                        // at scale 2 zoomed to 4 becomes 200 plus pan x, then clamped to ±1500 for
                        // a 1000px width.
                        val nextOffset = offset.value * (nextScale / scale.floatValue) + pan
                        offset.value = Offset(
                            x = nextOffset.x.coerceIn(-maxX, maxX),
                            y = nextOffset.y.coerceIn(-maxY, maxY),
                        )
                    } else {
                        // At 1x, only let downward drags accumulate so
                        // the viewer can dismiss on overscroll. Upward
                        // drags clamp to 0 and horizontal movement is
                        // dropped; a pinch ending at 1x resets the offset.
                        if (zoom != 1f) {
                            // A pinch that ends clamped at 1x sets the offset to zero instead of
                            // keeping it.
                            offset.value = Offset.Zero
                        } else {
                            // Example: with a 420px threshold, y 400 plus pan y 30 gives 430 and
                            // dismisses; an upward pan y of -500 from 400 stops at 0.
                            val nextY = (offset.value.y + pan.y).coerceAtLeast(0f)
                            offset.value = Offset(0f, nextY)
                            if (nextY >= dismissThresholdPx) {
                                onDismiss()
                            }
                        }
                    }
                    scale.floatValue = nextScale
                }
            },
        contentScale = ContentScale.Fit,
    )
}

private const val MIN_SCALE: Float = 1f
private const val MAX_SCALE: Float = 5f
private val DISMISS_DISTANCE = 140.dp
