/*
 * Test stand-in for the device's microphone recorder (android.media.MediaRecorder), whose Robolectric shadow never
 * writes its output file: a Robolectric shadow that, on stop(), writes to the output file a real Ogg Opus recording
 * as long as the time held between start() and stop() on the device's clock, with the channels and sample rate
 * asked for. The room is quiet, so every 20 ms frame is Opus's 3-byte silence frame. Other formats than OGG with
 * the OPUS encoder are refused at prepare(), as a device without that encoder would.
 *
 * Registered for every test by the `shadows=` key in src/test/resources/robolectric.properties.
 */
package org.brametia.africa.stubs

import android.media.MediaRecorder
import android.os.SystemClock
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder

@Implements(MediaRecorder::class)
class MicrophoneStandIn : ShadowMediaRecorder() {
    private var startedAt = 0L

    @Implementation
    override fun prepare() {
        if (outputFormat != MediaRecorder.OutputFormat.OGG || audioEncoder != MediaRecorder.AudioEncoder.OPUS) {
            throw IOException("only Ogg Opus is recorded here")
        }
        super.prepare()
    }

    @Implementation
    override fun start() {
        super.start()
        startedAt = SystemClock.elapsedRealtime()
    }

    @Implementation
    override fun stop() {
        super.stop()
        val ms = SystemClock.elapsedRealtime() - startedAt
        val channels = audioChannels.coerceIn(1, 2)
        // 48 kHz samples: the decoder's pre-skip, then the held time; the last page's granule trims the rest.
        val total = PRE_SKIP + ms * 48
        val head = le(19).put("OpusHead".toByteArray()).put(1).put(channels.toByte()).putShort(PRE_SKIP.toShort())
            .putInt(audioSamplingRate).putShort(0).put(0)
        val vendor = "africa stand-in".toByteArray()
        val tags = le(16 + vendor.size).put("OpusTags".toByteArray()).putInt(vendor.size).put(vendor).putInt(0)
        val out = ByteArrayOutputStream()
        out.write(page(2, 0, 0, listOf(head.array())))
        out.write(page(0, 0, 1, listOf(tags.array())))
        val silence = byteArrayOf((0xF8 or (channels - 1 shl 2)).toByte(), 0xFF.toByte(), 0xFE.toByte())
        val frames = ((total + 959) / 960).toInt()
        var seq = 2
        for (first in 0 until frames step 50) {
            val n = minOf(50, frames - first)
            val last = first + n == frames
            out.write(page(if (last) 4 else 0, if (last) total else (first + n) * 960L, seq++, List(n) { silence }))
        }
        File(outputPath).writeBytes(out.toByteArray())
    }

    private fun le(size: Int) = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN)

    /** One Ogg page holding [packets] (each under 255 bytes), its CRC filled in. */
    private fun page(type: Int, granule: Long, seq: Int, packets: List<ByteArray>): ByteArray {
        val body = packets.fold(ByteArray(0)) { a, p -> a + p }
        val b = le(27 + packets.size + body.size).put("OggS".toByteArray()).put(0).put(type.toByte()).putLong(granule)
            .putInt(SERIAL).putInt(seq).putInt(0).put(packets.size.toByte())
        packets.forEach { b.put(it.size.toByte()) }
        val bytes = b.put(body).array()
        var crc = 0
        for (x in bytes) {
            crc = crc xor ((x.toInt() and 0xFF) shl 24)
            repeat(8) { crc = if (crc < 0) (crc shl 1) xor 0x04C11DB7 else crc shl 1 }
        }
        return bytes.also { le(4).putInt(crc).array().copyInto(it, 22) }
    }

    private companion object {
        const val PRE_SKIP = 312
        const val SERIAL = 0x41465249
    }
}
