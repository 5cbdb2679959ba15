package org.brametia.africa.media

/**
 * Pushes a locally-recorded voice note and gets back an [UploadOutcome].
 */
interface MediaUploader {
    /**
     * The outcome is Stored, Refused or Failed; durationMs may be null.
     */
    suspend fun upload(localPath: String, kind: String, durationMs: Int?): UploadOutcome
}
