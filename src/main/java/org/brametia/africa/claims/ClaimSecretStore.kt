package org.brametia.africa.claims

/** Holds the secret of a pending claim link until it is cleared. */
interface ClaimSecretStore {
    /**
     * Returns null when no secret is pending.
     */
    fun getPending(): String?
    fun remember(secret: String)
    /**
     * Removes the pending secret, so getPending returns null afterwards.
     */
    fun clear()
}
