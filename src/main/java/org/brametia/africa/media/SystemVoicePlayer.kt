package org.brametia.africa.media

import android.media.MediaPlayer
import java.io.File

/** Plays one note at a time via [MediaPlayer]. */
class SystemVoicePlayer : VoicePlayer {

    private var player: MediaPlayer? = null

    override fun play(file: File, onFinished: () -> Unit) {
        // Any previous note is stopped and released first, so only one player exists.
        stop()
        // Held in player from the start, so a failure below releases it through stop.
        player = runCatching {
            MediaPlayer().also { player = it }.apply {
                setDataSource(file.absolutePath)
                setOnCompletionListener {
                    onFinished()
                    stop()
                }
                prepare()
                start()
            }
        }.onFailure { stop() }.getOrNull()
        // If creating, preparing or starting fails, onFinished still fires so "now playing"
        // clears.
        if (player == null) onFinished()
    }

    override fun stop() {
        // isPlaying and stop can throw in some player states, so each call is guarded on its own
        // and release still runs.
        runCatching { player?.takeIf { it.isPlaying }?.stop() }
        runCatching { player?.release() }
        player = null
    }

    override fun release() = stop()
}
