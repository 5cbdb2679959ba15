package org.brametia.africa.media

/** The result of pushing a voice note to the cloud. */
sealed interface UploadOutcome {
    /** Stored; the server returned the [mediaId] of the note. */
    data class Stored(val mediaId: String) : UploadOutcome

    /** The upload was refused. */
    data object Refused : UploadOutcome

    /** The upload failed. */
    data object Failed : UploadOutcome
}
