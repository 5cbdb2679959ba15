package org.brametia.africa.ui.claims

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.brametia.africa.chain.AuthenticationCancelled
import org.brametia.africa.chain.KeyAuthenticator
import org.brametia.africa.chain.NoSecureLockScreen
import org.brametia.africa.claims.ClaimSecretStore
import org.brametia.africa.core.Outcome
import org.brametia.africa.core.RevalidateBus
import org.brametia.africa.data.remote.ClaimResponse
import org.brametia.africa.data.repo.ClaimRepository
import org.brametia.africa.ui.money.REFUSAL_NO_LOCK_SCREEN
import org.brametia.africa.ui.money.formatBaseUnits

/**
 * Reads a claim, either by its link secret or by id among the user's sent
 * claims, and collects it into the user's account.
 */
class ClaimViewModel(
    private val claims: ClaimRepository,
    private val inbox: ClaimSecretStore,
    /** The escrow address the collect is signed against; null when it is not
     *  available. */
    private val escrow: () -> String?,
    /** The address the collected amount goes to; null when the account is not
     *  provisioned yet. */
    private val myAddress: suspend () -> String?,
    /** Signalled once a collect is accepted and again once it settles. */
    private val revalidate: RevalidateBus,
) : ViewModel() {

    sealed interface State {
        data object Loading : State

        /** A funded, open claim whose secret this device does not hold. */
        data class NotHeld(val amount: String) : State

        data class Collectable(val amount: String) : State

        /** The claim exists but is not funded yet, so nothing can be collected. */
        data object NotFunded : State

        data class Collecting(val amount: String) : State

        data class Received(val amount: String) : State

        /** Signed and submitted, not yet confirmed — do not promise settlement. */
        data class Confirming(val amount: String) : State

        data object AlreadyCollected : State

        /** No claim could be read for this link, the server refused it, or the
         *  claim failed. Distinct from [CanceledBySender], which refers to a
         *  claim that existed and was reclaimed. */
        data object InvalidLink : State

        data object CanceledBySender : State

        data class Failed(val code: String) : State
    }

    private var secret: String? = null

    private val _state = MutableStateFlow<State>(State.Loading)
    val state: StateFlow<State> = _state.asStateFlow()

    /**
     * Who sent it, as the name their sender chose. It is carried alongside
     * [state] rather than inside it and is only set once a claim has been read
     * with a non-blank name. Null when it was never disclosed or not read.
     */
    private val _senderName = MutableStateFlow<String?>(null)
    val senderName: StateFlow<String?> = _senderName.asStateFlow()

    /**
     * @param linkSecret the secret from an opened link; it is remembered in the
     *   inbox. When null, the pending secret from the inbox is used.
     * @param claimId used when there is no secret: the claim is looked up by
     *   this id among the user's own sent claims.
     */
    fun open(linkSecret: String?, claimId: String? = null) {
        // A secret from a link replaces whatever the inbox held. When any secret is present,
        // claimId is not used.
        secret = linkSecret ?: inbox.getPending()
        if (linkSecret != null) inbox.remember(linkSecret)

        viewModelScope.launch {
            // The coroutine works with the secret as it was at launch, even if a later open
            // changes the field.
            val mine = secret
            // Who sent it. Best-effort and not allowed to decide anything: the
            // state governs; this only labels it. It is read once here.
            val read = when {
                mine != null -> claims.peek(mine)
                // Without a secret the claim is found by id among the sent ones.
                claimId != null -> claims.sent().mapFind(claimId)
                else -> null
            }
            _senderName.value = (read as? Outcome.Ok)?.value?.senderName
                ?.takeIf { it.isNotBlank() }

            _state.value = when (read) {
                // Null covers having neither a secret nor an id, and an id that is not among the
                // sent claims.
                null -> State.InvalidLink
                is Outcome.Ok -> classify(read.value, holdsKey = mine != null)
                is Outcome.Refused -> State.InvalidLink
                is Outcome.Unreachable -> State.Failed(read.detail)
            }
        }
    }

    // The claim's status decides first, then whether it is funded, and only
    // then whether this device holds the secret needed to collect it.
    private fun classify(claim: ClaimResponse, holdsKey: Boolean): State {
        val amount = formatBaseUnits(claim.amount, claim.decimals)
        return when {
            // The terminal statuses are checked before funding, so a reclaimed or claimed claim is
            // never shown as NotFunded.
            claim.status == STATUS_RECLAIMED -> State.CanceledBySender
            claim.status == STATUS_CLAIMED -> State.AlreadyCollected
            claim.status == STATUS_FAILED -> State.InvalidLink
            !claim.funded -> State.NotFunded
            // A claim found by id alone lands here at best, and collect returns early without a
            // secret.
            !holdsKey -> State.NotHeld(amount)
            else -> State.Collectable(amount)
        }
    }

    /**
     * Collects a [State.Collectable] claim into [myAddress], authenticating the
     * user through [auth], and then waits for it to settle.
     */
    fun collect(auth: KeyAuthenticator) {
        val s = secret ?: return
        // Only a claim that is actually CLAIMABLE can be collected.
        val amount = when (val current = _state.value) {
            is State.Collectable -> current.amount
            else -> return
        }
        // Without the escrow address the collect cannot be signed.
        val expectedEscrow = escrow() ?: run {
            // This fails before Collecting is shown, so no collect was started.
            _state.value = State.Failed("unavailable")
            return
        }
        // Collecting is set before the coroutine starts, so a second call returns at the
        // Collectable check above and cannot start another collect.
        _state.value = State.Collecting(amount)
        viewModelScope.launch {
            val to = myAddress()
            if (to == null) {
                // Unlike a cancelled authentication, this does not return to Collectable.
                _state.value = State.Failed("account_not_provisioned")
                return@launch
            }
            val outcome = try {
                claims.collect(auth, s, to, expectedEscrow)
            } catch (_: AuthenticationCancelled) {
                // Not a failure: the transfer is untouched and the same button
                // signs it again.
                _state.value = State.Collectable(amount)
                // The secret is kept, so the next collect call uses it again.
                return@launch
            } catch (_: NoSecureLockScreen) {
                // The device has no secure lock screen to authenticate with.
                _state.value = State.Failed(REFUSAL_NO_LOCK_SCREEN)
                return@launch
            }
            when (outcome) {
                is Outcome.Ok -> {
                    // Accepted does NOT mean it has arrived, so do not say
                    // "received" until the claim reports it.
                    _state.value = State.Confirming(amount)
                    // The first of two signals, sent on acceptance. The second follows only if the
                    // claim reports claimed.
                    revalidate.signal()
                    awaitSettlement(s, amount)
                }
                is Outcome.Refused -> _state.value = refusalState(outcome.code, amount)
                is Outcome.Unreachable -> _state.value = State.Failed(outcome.detail)
            }
        }
    }

    /**
     * Polls the claim every [POLL_INTERVAL_MS], at most [POLL_ATTEMPTS] times,
     * until its status is claimed or reclaimed.
     */
    private suspend fun awaitSettlement(held: String, amount: String) {
        // At most 15 × 3_000 ms = 45 s of waiting; after that the state stays Confirming and the
        // secret stays in the inbox.
        repeat(POLL_ATTEMPTS) {
            delay(POLL_INTERVAL_MS)
            // A refused or unreachable read yields no status and counts as an ordinary attempt, so
            // polling continues.
            when ((claims.peek(held) as? Outcome.Ok)?.value?.status) {
                STATUS_CLAIMED -> {
                    // The remembered secret is dropped only once the claim reports claimed, so an
                    // unsettled collect can still be reopened from the inbox.
                    inbox.clear()
                    _state.value = State.Received(amount)
                    // The fund has arrived: recompute the balance now.
                    revalidate.signal()
                    return
                }
                STATUS_RECLAIMED -> {
                    // Reclaimed before it was collected: do not label it received.
                    _state.value = State.CanceledBySender
                    return
                }
            }
        }
        // Neither status arrived in time: the state stays Confirming.
    }

    private fun refusalState(code: String, amount: String): State = when (code) {
        // Not something the person did: the reclaim came first.
        "claim_canceled" -> State.CanceledBySender
        "claim_not_found" -> State.InvalidLink
        "claim_not_claimable" -> State.AlreadyCollected
        else -> State.Failed(code)
    }

    // The three outcomes where this link can no longer pay out, so the
    // remembered secret is dropped.
    fun dismiss() {
        // Received has already cleared the inbox. Failed, NotHeld and the other states keep the
        // secret so the link can be retried.
        when (_state.value) {
            is State.CanceledBySender, is State.AlreadyCollected, is State.InvalidLink ->
                inbox.clear()
            else -> Unit
        }
    }

    private companion object {
        const val POLL_INTERVAL_MS = 3_000L
        const val POLL_ATTEMPTS = 15

        const val STATUS_CLAIMED = "claimed"
        const val STATUS_RECLAIMED = "reclaimed"
        const val STATUS_FAILED = "failed"
    }

    // Null when the list was read but holds no claim with this id.
    private fun Outcome<List<ClaimResponse>>.mapFind(claimId: String): Outcome<ClaimResponse>? =
        when (this) {
            is Outcome.Ok -> value.firstOrNull { it.claimId == claimId }?.let { Outcome.Ok(it) }
            is Outcome.Refused, is Outcome.Unreachable ->
                @Suppress("UNCHECKED_CAST") (this as Outcome<ClaimResponse>)
        }
}
