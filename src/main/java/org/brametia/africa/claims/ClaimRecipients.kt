/*
 * Stores each claim's recipient in an encrypted preferences file as two entries, the handle under
 * the claim id and the name under the id plus ".name"; remember and forget write both in one
 * commit.
 */
package org.brametia.africa.claims

import android.content.Context

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

class ClaimRecipients(context: Context) : ClaimRecipientStore {

    private val prefs by lazy {
        EncryptedSharedPreferences.create(
            context,
            FILE,
            MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    override fun remember(claimId: String, handle: String, name: String?) {
        prefs.edit()
            .putString(claimId, handle)
            .putString(nameKey(claimId), name)
            .commit()
    }

    override fun recipientFor(claimId: String): ClaimRecipient? {
        // Only the handle key decides existence; a missing name still yields a recipient, whose
        // display falls back to the handle.
        val handle = prefs.getString(claimId, null) ?: return null
        return ClaimRecipient(handle, prefs.getString(nameKey(claimId), null))
    }

    override fun forget(claimId: String) {
        prefs.edit().remove(claimId).remove(nameKey(claimId)).commit()
    }

    private companion object {
        const val FILE = "africa_claim_recipients"
        /**
         * Example: claim id "abc" keeps its name under "abc.name".
         */
        fun nameKey(claimId: String) = "$claimId.name"
    }
}
