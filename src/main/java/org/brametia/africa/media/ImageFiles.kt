package org.brametia.africa.media

import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.io.File

/** Downscale-decode (half size) a locally-stored image to a preview; null on failure. */
fun decodeImageFile(file: File): ImageBitmap? = runCatching {
    // Sample size 2 halves each side, so a 4000x3000 image decodes at 2000x1500, a quarter of the
    // pixels.
    BitmapFactory.Options()
        .apply { inSampleSize = 2 }
        .let { BitmapFactory.decodeFile(file.absolutePath, it) }
        ?.asImageBitmap()
}.getOrNull()
