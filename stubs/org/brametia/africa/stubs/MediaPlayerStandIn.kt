/*
 * Test stand-in for the device's audio player (android.media.MediaPlayer), whose Robolectric shadow refuses a file
 * unless a test has told it the length: a Robolectric shadow that reads the length from the file itself (an Ogg Opus
 * file: the last page's granule position less the pre-skip, at 48 kHz) and hands it to Robolectric's player, which
 * then plays for that long on the device's clock and reports completion. A file it can't read fails
 * setDataSource, as on a device.
 *
 * Registered for every test by the `shadows=` key in src/test/resources/robolectric.properties.
 */
package org.brametia.africa.stubs

import android.media.MediaPlayer
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.util.DataSource

@Implements(MediaPlayer::class)
class MediaPlayerStandIn : ShadowMediaPlayer() {
    @Implementation
    override fun setDataSource(path: String) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), MediaInfo(lengthMs(File(path)), 0))
        super.setDataSource(path)
    }

    private fun lengthMs(file: File): Int {
        val b = ByteBuffer.wrap(file.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
        var at = 0
        var preSkip = -1
        var granule = 0L
        while (at + 27 <= b.limit()) {
            if (b.getInt(at) != 0x5367674F) throw IOException("not an Ogg file") // "OggS"
            val segments = b.get(at + 26).toInt() and 0xFF
            val body = at + 27 + segments
            if (preSkip < 0) {
                if (b.getLong(body) != 0x646165487375704FL) throw IOException("not Opus") // "OpusHead"
                preSkip = b.getShort(body + 10).toInt() and 0xFFFF
            }
            granule = b.getLong(at + 6)
            at = body + (0 until segments).sumOf { b.get(at + 27 + it).toInt() and 0xFF }
        }
        if (preSkip < 0) throw IOException("empty file")
        return ((granule - preSkip) / 48).toInt()
    }
}
