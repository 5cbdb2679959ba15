package org.brametia.africa.data.session

import android.content.Context
import android.content.SharedPreferences

/**
 * Which account's seed sits in this device's Android Keystore.
 *
 * On every login the caller checks which account was here before: if a
 * different one signs in, the existing Keystore key is not theirs, so the
 * caller destroys it and enrolls a new key for the new account instead of
 * signing with someone else's identity.
 *
 * Plain (unencrypted) preferences on purpose: this holds no secret, only the
 * account uid.
 */
class KeyOwnership(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /** The uid owning the key on this device, or null if none was recorded. */
    val ownerId: String?
        get() = prefs.getString(KEY_OWNER, null)

    /**
     * Record [userId] as the owner of the key on this device.
     *
     * Returns true when a different account owned the key before — the caller
     * must destroy the stale key before enrolling one for [userId]. The first
     * login on a fresh install, and any re-login of the same account, return
     * false.
     */
    fun claim(userId: String): Boolean {
        // Read before the write below. Reading afterwards would always return userId and never
        // report a change of owner.
        val previous = ownerId
        // apply() updates memory at once and writes to disk in the background.
        prefs.edit().putString(KEY_OWNER, userId).apply()
        // A null previous owner means nothing was recorded, so there is no key to destroy.
        return previous != null && previous != userId
    }

    private companion object {
        const val FILE = "africa_key_owner"
        const val KEY_OWNER = "owner_user_id"
    }
}
