package org.brametia.africa.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.ByteArrayOutputStream
import java.io.File

/** Shrinks a picked or captured photo into a JPEG that fits a byte budget. */
object ImageCompressor {
    private const val DEFAULT_MAX_EDGE_PX = 1600
    private val QUALITIES = listOf(85, 70, 55, 40)

    /**
     * Decodes [uri] with its longest side at most [maxEdgePx] and writes it to [out] as JPEG at the
     * best quality that fits [maxBytes]. Returns [out], or null when the image can't be read or
     * does not fit.
     */
    fun compress(context: Context, uri: Uri, out: File, maxBytes: Long, maxEdgePx: Int = DEFAULT_MAX_EDGE_PX): File? = runCatching {
        val resolver = context.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        val longest = maxOf(bounds.outWidth, bounds.outHeight)
        if (longest <= 0) return@runCatching null
        var sample = 1
        while (longest / (sample * 2) >= maxEdgePx) sample *= 2
        val decoded = resolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
        } ?: return@runCatching null
        val scale = maxEdgePx.toFloat() / maxOf(decoded.width, decoded.height)
        val bitmap = if (scale >= 1f) decoded else Bitmap.createScaledBitmap(
            decoded,
            (decoded.width * scale).toInt().coerceAtLeast(1),
            (decoded.height * scale).toInt().coerceAtLeast(1),
            true,
        )
        for (quality in QUALITIES) {
            val bytes = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }.toByteArray()
            if (bytes.size <= maxBytes) return@runCatching out.apply { writeBytes(bytes) }
        }
        null
    }.getOrNull()
}
