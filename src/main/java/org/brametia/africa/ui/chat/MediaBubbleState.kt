package org.brametia.africa.ui.chat

import androidx.compose.ui.graphics.ImageBitmap

/** Everything a media bubble needs to render. */
data class MediaBubbleState(
    val mediaId: String?,
    val localPath: String?,
    val sizeBytes: Long?,
    val durationMs: Int?,
    val loading: Boolean = false,
    val image: ImageBitmap? = null,
)
