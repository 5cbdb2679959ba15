package org.brametia.africa.claims

/** In-memory [ClaimSecretStore]; [ClaimInbox] is the encrypted on-disk one. */
internal class InMemoryClaimSecretStore(initial: String? = null) : ClaimSecretStore {
    private var pending: String? = initial

    override fun getPending() = pending
    /**
     * Replaces any secret that was already pending.
     */
    override fun remember(secret: String) {
        pending = secret
    }

    override fun clear() {
        pending = null
    }
}
