package org.brametia.africa.data.repo

import org.brametia.africa.chain.AuthenticationCancelled
import org.brametia.africa.chain.AuthenticationUnavailable
import org.brametia.africa.chain.DeviceKeyStore
import org.brametia.africa.chain.KeyAuthenticator
import org.brametia.africa.chain.Keys
import org.brametia.africa.chain.NoSecureLockScreen
import org.brametia.africa.chain.hexToBytes
import org.brametia.africa.chain.toHexPrefixed
import org.brametia.africa.core.Diagnostics
import org.brametia.africa.core.Outcome
import org.brametia.africa.data.local.MessageStore
import org.brametia.africa.data.remote.AccountResponse
import org.brametia.africa.data.remote.AfricaApi
import org.brametia.africa.data.remote.BalanceResponse
import org.brametia.africa.data.remote.PaymentResponse
import org.brametia.africa.data.remote.PreparePaymentBody
import org.brametia.africa.data.remote.ProvisionBody
import org.brametia.africa.data.remote.SubmitSignatureBody
import org.brametia.africa.data.remote.toEntity

// The refusal reason that marks a key mismatch.
const val REFUSAL_KEY_MISMATCH = "key_mismatch"

/**
 * Money operations: key provisioning, account, balance, pay, payments. Signing goes through
 * [DeviceKeyStore] with the caller's [KeyAuthenticator].
 *
 * Provisioning is two-step: prepare (the server returns the digest to sign and an opId) → sign →
 * submit. When the prepare response carries no opId or no signing payload, [provision] succeeds
 * without signing.
 */
class MoneyRepository(
    private val api: AfricaApi,
    private val keys: DeviceKeyStore,
    private val store: MessageStore,
    private val now: () -> Long = { System.currentTimeMillis() },
) {
    suspend fun provision(auth: KeyAuthenticator): Outcome<Unit> {
        // Reuses the stored key only when hasKey() is true; a missing key or a null public key
        // leads to createKey instead.
        val pub = keys.publicKey().takeIf { keys.hasKey() }
            ?: keys.createKey(auth)
        val prep = attempt { api.provisionAccount(ProvisionBody(pub.toHexPrefixed())) }
            .let { o -> if (o is Outcome.Ok) o.value else return o as Outcome<Unit> }
        val opId = prep.opId ?: return Outcome.Ok(Unit)  // nothing to sign
        val payload = prep.signingPayload ?: return Outcome.Ok(Unit)
        // Signing exceptions, including authentication ones, are not caught here and reach the
        // caller.
        val sig = keys.signHash(payload.hexToBytes(), auth)
        return attemptUnit { api.submitProvision(SubmitSignatureBody(opId, sig.toHexPrefixed())) }
    }

    suspend fun account(): Outcome<AccountResponse> = attempt { api.account() }

    /**
     * Whether the device key exists and its EVM address equals [address], ignoring case.
     */
    fun holdsKeyFor(address: String): Boolean {
        if (!keys.hasKey()) return false
        val mine = keys.publicKey() ?: return false
        // EVM addresses may be written in mixed-case checksum form, so only the hex value is
        // compared.
        return Keys.evmAddress(mine).equals(address, ignoreCase = true)
    }

    suspend fun balance(): Outcome<BalanceResponse> = attempt { api.balance() }

    /**
     * Pay inside a conversation: prepare, sign the returned payload with the device key, submit the
     * signature, then store the resulting message as acked.
     */
    suspend fun pay(
        auth: KeyAuthenticator,
        conversationId: String,
        clientMessageId: String,
        amountBaseUnits: String,
        note: String?,
        toUserId: String? = null,
    ): Outcome<PaymentResponse> {
        // Refusing before prepare means no server-side payment is opened when there is no key to
        // sign with.
        if (!keys.hasKey()) { Diagnostics.sink.paymentFailed("sign", REFUSAL_KEY_MISMATCH, null); return Outcome.Refused(REFUSAL_KEY_MISMATCH) }

        // Each failed step is reported with its cause; the amount is never recorded.
        val prep = attempt {
            api.preparePayment(PreparePaymentBody(conversationId, clientMessageId, amountBaseUnits, note, toUserId))
        }.let { o ->
            when (o) {
                is Outcome.Ok -> o.value
                is Outcome.Refused -> { Diagnostics.sink.paymentFailed("prepare", o.code, null); return o }
                is Outcome.Unreachable -> { Diagnostics.sink.paymentFailed("prepare", o.detail, null); return o }
            }
        }
        val opId = prep.opId ?: return Outcome.Ok(prep.payment)  // nothing to sign
        val payload = prep.signingPayload ?: return Outcome.Ok(prep.payment)
        // Authentication outcomes (cancelled / not secure / unavailable) propagate to the caller;
        // any other signing failure is refused as a key mismatch.
        val sig = try {
            keys.signHash(payload.hexToBytes(), auth)
        } catch (e: AuthenticationCancelled) {
            throw e
        } catch (e: NoSecureLockScreen) {
            throw e
        } catch (e: AuthenticationUnavailable) {
            throw e
        } catch (e: Throwable) {
            // Only the exception's class name is reported, not its message.
            Diagnostics.sink.paymentFailed("sign", e.javaClass.simpleName, prep.payment.id)
            return Outcome.Refused(REFUSAL_KEY_MISMATCH)
        }
        // Submit failures are reported with the prepared payment's id, which prepare failures do
        // not have yet.
        val settled = when (val s = attempt { api.submitPayment(SubmitSignatureBody(opId, sig.toHexPrefixed())) }) {
            is Outcome.Ok -> s.value
            is Outcome.Refused -> { Diagnostics.sink.paymentFailed("submit", s.code, prep.payment.id); return s }
            is Outcome.Unreachable -> { Diagnostics.sink.paymentFailed("submit", s.detail, prep.payment.id); return s }
        }
        // Persist the receipt row as an acked message.
        store.recordAckedMessage(settled.message.toEntity(now()), settled.message.seq)
        return Outcome.Ok(settled.payment)
    }

    suspend fun payments(): Outcome<List<PaymentResponse>> = attempt { api.payments() }

    /**
     * Refresh settlement state for the money bubbles already on this device.
     *
     * Reads each payment and writes any changed status back into the local message's meta. Returns
     * how many bubbles changed.
     *
     * Payments without a message id, or whose message is not stored locally, are skipped.
     */
    suspend fun refreshSettlements(): Outcome<Int> {
        // If the payment list cannot be fetched, no local row is touched and the failure is
        // returned unchanged.
        val payments = attempt { api.payments() }.let { o ->
            when (o) {
                is Outcome.Ok -> o.value
                is Outcome.Refused -> return o
                is Outcome.Unreachable -> return o
            }
        }
        var changed = 0
        for (p in payments) {
            val messageId = p.messageId ?: continue   // no bubble to fix
            val row = store.message(messageId) ?: continue
            // An equal status is skipped, so the row is not rewritten and is not counted in the
            // result.
            if (settlementIn(row.meta) == p.status) continue   // unchanged: do not rewrite the row
            store.recordSettlement(messageId, metaWithSettlement(row.meta, p.status))
            changed++
        }
        return Outcome.Ok(changed)
    }
}
