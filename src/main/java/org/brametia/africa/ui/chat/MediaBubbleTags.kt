package org.brametia.africa.ui.chat

/** Stable test tags for media bubbles (image frames + voice play/pause). */
object MediaBubbleTags {
    const val IMAGE = "bubble-image"
    /**
     * Separate from IMAGE so a placeholder can be told apart from a decoded frame.
     */
    const val IMAGE_PLACEHOLDER = "bubble-image-placeholder"
    const val VOICE = "bubble-voice"
    const val VOICE_PLAY = "bubble-voice-play"
}
