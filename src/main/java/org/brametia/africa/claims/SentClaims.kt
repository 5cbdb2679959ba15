/*
 * Persists one secret per claim id in an encrypted preferences file, using the claim id directly
 * as the key; every write uses commit, so it finishes before the call returns.
 */
package org.brametia.africa.claims

import android.content.Context

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

class SentClaims(context: Context) : SentClaimStore {

    private val prefs by lazy {
        EncryptedSharedPreferences.create(
            context,
            FILE,
            MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    override fun secretFor(claimId: String): String? = prefs.getString(claimId, null)
    override fun remember(claimId: String, secret: String) { prefs.edit().putString(claimId, secret).commit() }

    override fun sweep(openClaimIds: Set<String>) {
        // Every key in the file is a claim id, so any key not in openClaimIds is stale; for
        // example keys {a, b} with open ids {b} removes only a.
        val stale = prefs.all.keys - openClaimIds
        if (stale.isEmpty()) return
        prefs.edit().apply { stale.forEach { remove(it) } }.commit()
    }

    override fun clear() {
        prefs.edit().clear().commit()
    }

    private companion object {
        const val FILE = "africa_sent_claims"
    }
}
