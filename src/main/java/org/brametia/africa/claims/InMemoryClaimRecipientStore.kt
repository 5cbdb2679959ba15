/*
 * Keeps recipients in a map copied from the initial one, so later remember and forget calls never
 * change the caller's map; remembering an id again replaces its entry.
 */
package org.brametia.africa.claims

/** In-memory [ClaimRecipientStore]; [ClaimRecipients] is the encrypted on-disk one. */
internal class InMemoryClaimRecipientStore(initial: Map<String, ClaimRecipient> = emptyMap()) :
    ClaimRecipientStore {

    private val recipients = initial.toMutableMap()

    override fun remember(claimId: String, handle: String, name: String?) {
        recipients[claimId] = ClaimRecipient(handle, name)
    }

    override fun recipientFor(claimId: String): ClaimRecipient? = recipients[claimId]
    override fun forget(claimId: String) {
        recipients.remove(claimId)
    }
}
