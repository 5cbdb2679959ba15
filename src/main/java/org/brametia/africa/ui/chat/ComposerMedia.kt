package org.brametia.africa.ui.chat

import androidx.compose.ui.Modifier

/** The voice + media controls folded into the composer. */
class ComposerMedia(
    val onAttach: () -> Unit,
    val onCapture: () -> Unit,
    /** Hold-to-record press handler. */
    val recordGesture: Modifier,
    val recording: Boolean,
    val latched: Boolean,
    val elapsedMs: Int,
    val notice: Int? = null,
    val onNoticeShown: () -> Unit = {},
)
