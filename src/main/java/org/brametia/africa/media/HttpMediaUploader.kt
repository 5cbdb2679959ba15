package org.brametia.africa.media

import java.io.File
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.brametia.africa.data.remote.AfricaApi

/**
 * Uploads a local file to the media endpoint. A 2xx is [UploadOutcome.Stored]; a 4xx other than
 * 408/429, or a file that is gone, is [UploadOutcome.Refused]; anything else is
 * [UploadOutcome.Failed] and may be tried again.
 */
class HttpMediaUploader(private val api: AfricaApi) : MediaUploader {
    override suspend fun upload(localPath: String, kind: String, durationMs: Int?): UploadOutcome {
        val file = File(localPath)
        if (!file.isFile) return UploadOutcome.Refused
        val text = "text/plain".toMediaType()
        val part = MultipartBody.Part.createFormData("file", file.name, file.asRequestBody(contentType(file).toMediaType()))
        val response = try {
            api.uploadMedia(kind.toRequestBody(text), durationMs?.toString()?.toRequestBody(text), part)
        } catch (e: IOException) {
            return UploadOutcome.Failed
        }
        val stored = response.body()
        val code = response.code()
        return when {
            response.isSuccessful && stored != null -> UploadOutcome.Stored(stored.id)
            code in 400..499 && code != 408 && code != 429 -> UploadOutcome.Refused
            else -> UploadOutcome.Failed
        }
    }

    /** The recorder and the compressor name their files, so the extension tells the type. */
    private fun contentType(file: File): String = when (file.extension.lowercase()) {
        "ogg" -> "audio/ogg"
        "m4a" -> "audio/mp4"
        else -> "image/jpeg"
    }
}
