package org.brametia.africa.data.repo

import org.brametia.africa.core.Outcome

import java.io.File
import org.brametia.africa.data.remote.AfricaApi
import org.brametia.africa.data.remote.CountryResponse
import org.brametia.africa.data.remote.MeResponse
import org.brametia.africa.data.remote.PublicProfileResponse
import org.brametia.africa.data.remote.SetAvatarBody
import org.brametia.africa.data.remote.SetCountryBody
import org.brametia.africa.data.remote.SetDataSaverBody
import org.brametia.africa.data.remote.SetDiscoverableBody
import org.brametia.africa.data.remote.SetDisplayNameBody
import org.brametia.africa.data.remote.SetLanguageBody
import org.brametia.africa.media.MediaUploader
import org.brametia.africa.media.UploadOutcome

/**
 * Settings, account and the privacy controls: country, language, data saver,
 * discoverability, block management.
 */
class SettingsRepository(
    private val api: AfricaApi,
    private val uploader: MediaUploader? = null,
) {

    /** The signed-in user. */
    suspend fun me(): Outcome<MeResponse> = attempt { api.me() }

    /** Change the country; the code is sent upper-cased. */
    suspend fun setCountry(code: String): Outcome<MeResponse> =
        attempt { api.setCountry(SetCountryBody(code.uppercase())) }

    /** Persist the app language [code]. */
    suspend fun setLanguage(code: String): Outcome<MeResponse> =
        attempt { api.setLanguage(SetLanguageBody(code)) }

    /** Toggle the data-saver mode. */
    suspend fun setDataSaver(value: Boolean): Outcome<MeResponse> =
        attempt { api.setDataSaver(SetDataSaverBody(value)) }

    /** Toggle discoverability. */
    suspend fun setDiscoverable(value: Boolean): Outcome<MeResponse> =
        attempt { api.setDiscoverable(SetDiscoverableBody(value)) }

    /** Change the public display name (trimmed). */
    suspend fun setDisplayName(value: String): Outcome<MeResponse> =
        attempt { api.setDisplayName(SetDisplayNameBody(value.trim())) }

    /** Point the avatar at a stored media file (the [mediaId] returned by the upload). */
    suspend fun setAvatar(mediaId: String?): Outcome<MeResponse> =
        attempt { api.setAvatar(SetAvatarBody.avatar(mediaId)) }

    /**
     * Upload [file] as an image. Returns the stored media id to pass to [setAvatar],
     * or null if there is no [MediaUploader] or the upload did not end stored.
     */
    suspend fun uploadAvatar(file: File): String? {
        // With no uploader this returns null without trying, the same result as a failed upload,
        // so callers cannot tell the two apart.
        val uploader = uploader ?: return null
        // Only a Stored outcome yields an id; every other UploadOutcome becomes null, so the
        // caller should call setAvatar only on a non-null result.
        return when (val outcome = uploader.upload(file.absolutePath, "image", null)) {
            is UploadOutcome.Stored -> outcome.mediaId
            else -> null
        }
    }

    /** The markets (ramp countries). */
    suspend fun markets(): Outcome<List<CountryResponse>> = attempt { api.rampCountries() }

    /** The users you have blocked, with their profiles where resolvable. */
    suspend fun blocked(): Outcome<List<PublicProfileResponse>> = when (val ids = attempt { api.blocks() }) {
        is Outcome.Refused -> ids
        is Outcome.Unreachable -> ids
        is Outcome.Ok -> Outcome.Ok(
            ids.value.map { id ->
                when (val profile = attempt { api.user(id) }) {
                    is Outcome.Ok -> profile.value
                    else -> PublicProfileResponse(id)
                }
            },
        )
    }

    /**
     * Tear down a device-bound session: drop this device's registration
     * and log out. Best effort: failures of either call are ignored.
     */
    suspend fun endSession(deviceId: String) {
        // Unregister first, while this session is still logged in. Each call has its own
        // runCatching, so a throw from one is swallowed and never stops the other, and endSession
        // itself never throws.
        runCatching { api.unregisterDevice(deviceId) }
        // Runs even when unregistering failed, so the logout is always attempted.
        runCatching { api.logout() }
    }
}
