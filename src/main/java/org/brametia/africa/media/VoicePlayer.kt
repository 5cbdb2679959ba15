package org.brametia.africa.media

import java.io.File

/**
 * Plays one voice note file at a time.
 *
 * [onFinished] fires when playback ends or cannot start, so the UI can clear "now playing".
 */
interface VoicePlayer {
    /**
     * onFinished covers both a normal end and a failure to start.
     */
    fun play(file: File, onFinished: () -> Unit)
    fun stop()
    fun release()
}
