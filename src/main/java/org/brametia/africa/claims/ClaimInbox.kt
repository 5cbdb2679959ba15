/*
 * Keeps at most one pending claim secret in an encrypted preferences file under a single key:
 * remember overwrites any earlier secret, clear removes it, and getPending returns null when none
 * is stored.
 */
package org.brametia.africa.claims

import android.content.Context

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

class ClaimInbox(context: Context) : ClaimSecretStore {

    /**
     * Created lazily, so building the object does no file or keystore work until the first call.
     */
    private val prefs by lazy {
        EncryptedSharedPreferences.create(
            context,
            FILE,
            MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    override fun getPending(): String? = prefs.getString(KEY_SECRET, null)
    override fun remember(secret: String) { prefs.edit().putString(KEY_SECRET, secret).commit() }
    override fun clear() { prefs.edit().remove(KEY_SECRET).commit() }

    private companion object {
        const val FILE = "africa_claim_inbox"
        const val KEY_SECRET = "secret"
    }
}
