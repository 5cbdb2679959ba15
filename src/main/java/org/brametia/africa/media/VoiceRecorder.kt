package org.brametia.africa.media

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import java.io.File

/**
 * Records a short voice note with [MediaRecorder].
 *
 * We record to Opus in Ogg where the platform can (API 29+) and fall back to AAC/M4A otherwise;
 * the content type is reported on the [Recording].
 *
 * Lifecycle is explicit: [start], then either [stop] (keeps the file) or [cancel] (discards it).
 */
class VoiceRecorder(private val newRecorder: () -> MediaRecorder) {

    /** Build against the platform recorder (API 31 needs the [Context] to construct one). */
    constructor(context: Context) : this({
        // MediaRecorder(Context) exists only from API 31; older devices use the deprecated
        // constructor.
        if (Build.VERSION.SDK_INT >= 31) MediaRecorder(context) else @Suppress("DEPRECATION") MediaRecorder()
    })

    private var recorder: MediaRecorder? = null
    private var target: File? = null
    private var startedAt = 0L

    /**
     * A non-null recorder means start succeeded and neither stop nor cancel has run since.
     */
    val isRecording: Boolean get() = recorder != null

    private val useOpus: Boolean get() = Build.VERSION.SDK_INT >= 29

    /** Begin recording into [into]. Throws if already recording or if the recorder cannot start. */
    fun start(into: File, now: () -> Long = System::currentTimeMillis) {
        check(recorder == null) { "already recording" }
        // The extension is replaced to match the container, e.g. note.tmp becomes note.ogg on API
        // 29+ and note.m4a below.
        val file = File(into.parentFile, into.nameWithoutExtension + if (useOpus) ".ogg" else ".m4a")
        val r = newRecorder()
        // MediaRecorder needs this order: source, format, encoder and settings, output file,
        // prepare, start.
        r.setAudioSource(MediaRecorder.AudioSource.MIC)
        if (useOpus) {
            r.setOutputFormat(MediaRecorder.OutputFormat.OGG)
            r.setAudioEncoder(MediaRecorder.AudioEncoder.OPUS)
        } else {
            @Suppress("DEPRECATION")
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        }
        r.setAudioChannels(CHANNELS)
        r.setAudioSamplingRate(SAMPLE_RATE)
        r.setAudioEncodingBitRate(BIT_RATE)
        r.setOutputFile(file.absolutePath)
        // A throwing prepare or start releases the recorder, so the mic is not held.
        runCatching { r.prepare(); r.start() }.onFailure { r.release() }.getOrThrow()
        // State is set only after start succeeds, so a throw leaves isRecording false.
        recorder = r
        target = file
        startedAt = now()
    }

    /** Stop and finalise. Returns the recording, or null if it was too short / failed. */
    fun stop(now: () -> Long = System::currentTimeMillis): Recording? {
        val r = recorder ?: return null
        val file = target
        // State is cleared before stopping, so a throwing stop cannot leave the recorder looking
        // active.
        recorder = null
        target = null
        // Start at 10_000 and stop at 10_650 gives 650 ms, which is under the 700 ms minimum, so
        // the clip is dropped.
        val durationMs = (now() - startedAt).toInt()
        try {
            r.stop()
        } catch (e: RuntimeException) {
            // stop() throws when the recording was too short to contain a valid clip.
            r.release()
            file?.delete()
            return null
        }
        r.release()
        // Clips that are too short or have an empty file are deleted and reported as null.
        if (file != null && durationMs >= MIN_DURATION_MS && file.length() != 0L) {
            return Recording(file, durationMs, if (useOpus) "audio/ogg" else "audio/mp4")
        }
        file?.delete()
        return null
    }

    /** Abandon the recording and discard the file. */
    fun cancel() {
        val r = recorder ?: return
        recorder = null
        // A too-short clip makes stop throw; this is ignored because the file is deleted anyway.
        runCatching { r.stop() }
        r.release()
        target?.delete()
        target = null
    }

    data class Recording(val file: File, val durationMs: Int, val contentType: String)

    private companion object {
        const val CHANNELS = 1
        const val SAMPLE_RATE = 16_000
        /**
         * 24_000 bits/s is 3 KB per second, about 180 KB per minute.
         */
        const val BIT_RATE = 24_000
        const val MIN_DURATION_MS = 700L
    }
}
