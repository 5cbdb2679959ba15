package org.brametia.africa.claims

/**
 * Remembers the secret behind each sent claim, keyed by claim id. [sweep] drops every entry
 * whose id is not among the given open claim ids.
 */
interface SentClaimStore {
    /**
     * Returns null when no secret is stored for the id.
     */
    fun secretFor(claimId: String): String?
    fun remember(claimId: String, secret: String)
    fun sweep(openClaimIds: Set<String>)
    /**
     * Removes every stored secret, whether or not its claim is open.
     */
    fun clear()
}
