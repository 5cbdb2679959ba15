package org.brametia.africa.claims

/**
 * Remembers who each sent claim was addressed to, keyed by the claim id the same way
 * [SentClaimStore] does.
 */
interface ClaimRecipientStore {
    /**
     * Calling it again for the same id replaces the earlier handle and name.
     */
    fun remember(claimId: String, handle: String, name: String?)
    /**
     * Returns null when no handle is stored for the id.
     */
    fun recipientFor(claimId: String): ClaimRecipient?
    fun forget(claimId: String)
}
