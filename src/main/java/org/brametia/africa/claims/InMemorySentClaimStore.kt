/*
 * Holds claim secrets in a plain map; remembering an id again replaces its secret.
 */
package org.brametia.africa.claims

/** In-memory [SentClaimStore]; [SentClaims] is the encrypted on-disk one. */
internal class InMemorySentClaimStore : SentClaimStore {
    private val secrets = mutableMapOf<String, String>()

    override fun secretFor(claimId: String): String? = secrets[claimId]
    override fun remember(claimId: String, secret: String) {
        secrets[claimId] = secret
    }

    override fun sweep(openClaimIds: Set<String>) {
        // Removing through the key view drops the matching entries from the map itself.
        secrets.keys.retainAll(openClaimIds)
    }

    override fun clear() {
        secrets.clear()
    }
}
