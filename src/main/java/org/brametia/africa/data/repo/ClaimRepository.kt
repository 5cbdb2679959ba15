package org.brametia.africa.data.repo

import org.brametia.africa.chain.ClaimKey
import org.brametia.africa.chain.DeviceKeyStore
import org.brametia.africa.chain.KeyAuthenticator
import org.brametia.africa.chain.hexToBytes
import org.brametia.africa.chain.toHexPrefixed
import org.brametia.africa.claims.InMemorySentClaimStore
import org.brametia.africa.claims.SentClaimStore
import org.brametia.africa.core.Outcome
import org.brametia.africa.data.remote.AfricaApi
import org.brametia.africa.data.remote.ClaimResponse
import org.brametia.africa.data.remote.CollectClaimBody
import org.brametia.africa.data.remote.PrepareClaimBody
import org.brametia.africa.data.remote.SubmitSignatureBody

/**
 * Drives claims: funding, reading, collecting and reclaiming them.
 *
 * The claim secret stays on the device. The backend is only sent the claim key address, the
 * claim id and signatures made from the secret.
 */
class ClaimRepository(
    private val api: AfricaApi,
    private val keys: DeviceKeyStore,
    private val chainId: Long,
    private val sentClaims: SentClaimStore = InMemorySentClaimStore(),
) {

    /** The hex secret and claim key address of a claim that is not yet funded. */
    data class Draft(val secret: String, val claimKey: String)

    fun draft(): Draft {
        /**
         * Each call makes a new secret, so every send funds a distinct claim key.
         */
        val secret = ClaimKey.generate()
        return Draft(secret.toHexPrefixed(), ClaimKey.addressOf(secret))
    }

    /**
     * Fund a claim.
     *
     * The secret is remembered before the network gets asked anything.
     */
    suspend fun send(
        auth: KeyAuthenticator,
        handle: String,
        region: String?,
        amountBaseUnits: String,
    ): Outcome<ClaimResponse> {
        val draft = draft()
        // The claim id comes from the claim key address, so it is known before the backend
        // replies. A deposit the backend records while its reply is lost still has its secret
        // here.
        sentClaims.remember(ClaimKey.claimIdFor(draft.claimKey), draft.secret)

        return when (val prepared = attempt {
            api.prepareClaimDeposit(PrepareClaimBody(handle, region, draft.claimKey, amountBaseUnits))
        }) {
            is Outcome.Refused -> prepared
            is Outcome.Unreachable -> prepared
            is Outcome.Ok -> {
                val p = prepared.value
                // Nothing to sign: hand back the claim as the backend returned it.
                val opId = p.opId ?: return Outcome.Ok(p.claim)
                val payload = p.signingPayload ?: return Outcome.Ok(p.claim)
                // The payload is decoded from hex and signed as a hash with the device key under
                // auth.
                val signature = keys.signHash(payload.hexToBytes(), auth)
                attempt { api.submitClaimDeposit(SubmitSignatureBody(opId, signature.toHexPrefixed())) }
            }
        }
    }

    /** Read a claim from its secret without collecting it. */
    suspend fun peek(secret: String): Outcome<ClaimResponse> =
        attempt { api.claim(ClaimKey.claimIdFor(ClaimKey.addressOf(secret.hexToBytes()))) }

    /** Read a claim by its id. */
    suspend fun byId(claimId: String): Outcome<ClaimResponse> =
        attempt { api.claim(claimId) }

    /** The link to share for a sent claim, or null when this device holds no secret for it. */
    fun shareLink(claim: ClaimResponse): String? =
        sentClaims.secretFor(claim.claimId)?.let { "${claim.claimLinkBase}/claim#c=${claim.claimId}&secret=$it" }

    /** Collect a claim to [to], authorised by a signature made with the claim secret. */
    suspend fun collect(
        auth: KeyAuthenticator,
        secret: String,
        to: String,
        escrow: String,
    ): Outcome<ClaimResponse> {
        val secretBytes = secret.hexToBytes()
        val claimId = ClaimKey.claimIdFor(ClaimKey.addressOf(secretBytes))
        // The digest covers the claim id, recipient, chain id and escrow. The claim signature only
        // authorises this recipient on this chain.
        val digest = ClaimKey.digest(claimId, to, chainId, escrow)
        val claimSignature = ClaimKey.sign(secretBytes, digest)

        return when (val prepared = attempt {
            api.prepareCollect(claimId, CollectClaimBody(claimSignature.toHexPrefixed()))
        }) {
            is Outcome.Refused -> prepared
            is Outcome.Unreachable -> prepared
            is Outcome.Ok -> {
                val p = prepared.value
                // Both an op id and a payload are needed before signing. Without either, the
                // prepared claim is returned as is.
                val opId = p.opId ?: return Outcome.Ok(p.claim)
                val payload = p.signingPayload ?: return Outcome.Ok(p.claim)
                val signature = keys.signHash(payload.hexToBytes(), auth)
                attempt { api.submitCollect(SubmitSignatureBody(opId, signature.toHexPrefixed())) }
            }
        }
    }

    /** Take back the money of a claim that was not collected. */
    suspend fun reclaim(auth: KeyAuthenticator, claimId: String): Outcome<ClaimResponse> {
        return when (val prepared = attempt { api.prepareReclaim(claimId) }) {
            is Outcome.Refused -> prepared
            is Outcome.Unreachable -> prepared
            is Outcome.Ok -> {
                val p = prepared.value
                val opId = p.opId ?: return Outcome.Ok(p.claim)
                val payload = p.signingPayload ?: return Outcome.Ok(p.claim)
                val signature = keys.signHash(payload.hexToBytes(), auth)
                attempt { api.submitReclaim(SubmitSignatureBody(opId, signature.toHexPrefixed())) }
            }
        }
    }

    /** The claims sent from this account. */
    suspend fun sent(): Outcome<List<ClaimResponse>> {
        val result = attempt { api.claims() }
        if (result is Outcome.Ok) {
            // Sweeping only after a successful fetch means a failed or refused listing never drops
            // stored secrets. A claim missing from the list, or not in an open status, loses its
            // secret.
            val open = result.value.filter { it.status in OPEN }.map { it.claimId }.toSet()
            // Only the secrets of claims that are still open are kept.
            sentClaims.sweep(open)
        }
        return result
    }

    private companion object {
        /**
         * Any status not listed here counts as settled, and its secret is dropped on the next
         * sent().
         */
        val OPEN = setOf("preparing", "pending")
    }
}
