package org.brametia.africa.media

import java.io.File

/** Player that plays nothing and reports completion at once. */
class NoVoicePlayer : VoicePlayer {
    /**
     * Completion is reported synchronously, before play returns.
     */
    override fun play(file: File, onFinished: () -> Unit) = onFinished()
    override fun stop() = Unit
    override fun release() = Unit
}
