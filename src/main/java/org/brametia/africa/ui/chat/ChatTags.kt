package org.brametia.africa.ui.chat

/** Stable test tags for the chat's controls. */
object ChatTags {
    /**
     * Tests find nodes by these exact strings, so changing a value breaks them.
     */
    const val SEND = "send"
    const val COMPOSER = "composer"
    const val PAY = "pay"
    const val OVERFLOW = "overflow"
    const val BLOCKED_NOTICE = "blocked-notice"
    const val EMPTY = "chat-empty"
    const val WHO = "chat-who"
    /** Media: gallery attach, camera capture and the media notice. */
    const val ATTACH_GALLERY = "attach-gallery"
    const val ATTACH_CAMERA = "attach-camera"
    const val MEDIA_NOTICE = "media-notice"
}
