package org.brametia.africa.data.session

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.util.UUID

/**
 * The login session: one opaque session token plus the identity the access
 * flows need.
 *
 * No key material is stored here.
 */
class SessionStore(context: Context) : SessionWriter, ReportSession {

    // EncryptedSharedPreferences, so the session token is never stored in plain text.
    private val prefs: SharedPreferences = EncryptedSharedPreferences.create(
        context,
        FILE,
        MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
    )

    /**
     * Assigning null removes the entry, so later reads return null instead of the old value.
     */
    override var token: String?
        get() = prefs.getString(KEY_TOKEN, null)
        set(value) = prefs.edit { if (value == null) remove(KEY_TOKEN) else putString(KEY_TOKEN, value) }

    /** The signed-in account's uid. */
    override var userId: String?
        get() = prefs.getString(KEY_USER_ID, null)
        set(value) = prefs.edit { if (value == null) remove(KEY_USER_ID) else putString(KEY_USER_ID, value) }

    /** The signed-in account's phone number. */
    override var phone: String?
        get() = prefs.getString(KEY_PHONE, null)
        set(value) = prefs.edit { if (value == null) remove(KEY_PHONE) else putString(KEY_PHONE, value) }

    /**
     * This depends on the token alone; userId and phone may still be null.
     */
    val isSignedIn: Boolean
        get() = token != null

    /**
     * The push token last registered. null = no device token yet or a cleared
     * registration.
     */
    var registeredPushToken: String?
        get() = prefs.getString(KEY_PUSH_TOKEN, null)
        set(value) = prefs.edit { if (value == null) remove(KEY_PUSH_TOKEN) else putString(KEY_PUSH_TOKEN, value) }

    /**
     * Install-scoped device id, generated on first use and stored until the
     * preferences are cleared.
     */
    val deviceId: String
        get() = prefs.getString(KEY_DEVICE_ID, null) ?: UUID.randomUUID().toString().also { fresh ->
            prefs.edit { putString(KEY_DEVICE_ID, fresh) }
        }

    /** Exit-usage watermark: the last exit time already reported. */
    override var lastReportedExitMs: Long
        get() = prefs.getLong(KEY_LAST_EXIT_MS, 0)
        set(value) = prefs.edit { putLong(KEY_LAST_EXIT_MS, value) }

    /**
     * This wipes every entry in this file, including deviceId (a new one is made on the next
     * read), the push token and the exit watermark (back to 0). KeyOwnership uses its own file, so
     * the owner record survives this.
     */
    override fun clear() {
        prefs.edit { clear() }
    }

    private companion object {
        /**
         * These are stored key names. Renaming one leaves values already saved under the old name
         * unreadable.
         */
        const val FILE = "africa_session"
        const val KEY_TOKEN = "token"
        const val KEY_USER_ID = "user_id"
        const val KEY_PHONE = "phone"
        const val KEY_LAST_EXIT_MS = "last_reported_exit_ms"
        const val KEY_DEVICE_ID = "device_id"
        const val KEY_PUSH_TOKEN = "registered_push_token"
    }
}
