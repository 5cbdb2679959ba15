package org.brametia.africa.ui.claims

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.brametia.africa.chain.AuthenticationCancelled
import org.brametia.africa.chain.AuthenticationUnavailable
import org.brametia.africa.chain.KeyAuthenticator
import org.brametia.africa.chain.NoSecureLockScreen
import org.brametia.africa.claims.ClaimRecipientStore
import org.brametia.africa.core.Outcome
import org.brametia.africa.core.RevalidateBus
import org.brametia.africa.core.isoToEpochMillisOrNull
import org.brametia.africa.data.remote.ClaimResponse
import org.brametia.africa.data.repo.ClaimRepository
import org.brametia.africa.ui.money.REFUSAL_GATE_UNAVAILABLE
import org.brametia.africa.ui.money.REFUSAL_NO_LOCK_SCREEN
import org.brametia.africa.ui.money.formatBaseUnits
import kotlin.math.ceil

/**
 * Drives the sent-invite screen: reads the claim, polls while escrow is still preparing,
 * and runs the authenticator-gated take-back, all through [ClaimRepository].
 */
class InviteSentViewModel(
    private val claimId: String,
    private val claims: ClaimRepository,
    private val recipients: ClaimRecipientStore,
    private val revalidate: RevalidateBus,
    private val now: () -> Long = System::currentTimeMillis,
) : ViewModel() {

    /**
     * Seeded from the store so the recipient shows before the first fetch returns.
     */
    private val _state = MutableStateFlow(InviteSentUiState(recipient = recipients.recipientFor(claimId)))
    val state: StateFlow<InviteSentUiState> = _state.asStateFlow()

    init { refresh() }

    /** Re-reads the claim, then polls while escrow is still preparing. */
    fun refresh() {
        // Runs in viewModelScope, so polling stops when the ViewModel is cleared.
        viewModelScope.launch {
            fetch()
            awaitEscrow()
        }
    }

    /** Reads the claim once and folds it in; an unreachable read keeps the last state and flags it. */
    private suspend fun fetch() {
        // A refused read keeps the last claim fields and only clears the in-flight and unreachable
        // flags.
        _state.value = when (val outcome = claims.byId(claimId)) {
            is Outcome.Ok -> merge(_state.value, outcome.value)
            is Outcome.Unreachable -> _state.value.copy(loading = false, unreachable = true)
            is Outcome.Refused -> _state.value.copy(loading = false, unreachable = false)
        }
    }

    /** Polls while escrow is still [STATUS_PREPARING]. */
    private suspend fun awaitEscrow() = awaitLeaving(STATUS_PREPARING)

    /**
     * Polls until the claim leaves [waiting]; once a fetch shows it moved, [revalidate]
     * is signalled so other screens re-read.
     */
    private suspend fun awaitLeaving(waiting: String) {
        // Polling is bounded at 15 attempts of 3000 ms, so about 45 s at most; a claim still in
        // the state after that stays so until the next refresh.
        repeat(POLL_ATTEMPTS) {
            // A claim already past the state returns here without signalling, because only a fetch
            // that saw the move triggers a revalidate.
            if (_state.value.status != waiting) return
            delay(POLL_INTERVAL_MS)
            fetch()
            if (_state.value.status != waiting) {
                revalidate.signal()
                return
            }
        }
    }

    /**
     * The authenticator-gated take-back. Ignored while one is already running or the
     * claim is not in flight; failures to authenticate are reported through `refusal`.
     */
    fun takeBack(auth: KeyAuthenticator) {
        if (_state.value.takingBack || !_state.value.inFlight) return
        // Set before launching so a second tap is rejected at once, and any earlier refusal is
        // cleared.
        _state.value = _state.value.copy(takingBack = true, refusal = null)
        viewModelScope.launch {
            val outcome = try {
                claims.reclaim(auth, claimId)
            } catch (_: AuthenticationCancelled) {
                // The user backed out; the take-back stays available.
                _state.value = _state.value.copy(takingBack = false)
                return@launch
            } catch (_: NoSecureLockScreen) {
                _state.value = _state.value.copy(takingBack = false, refusal = REFUSAL_NO_LOCK_SCREEN)
                return@launch
            } catch (_: AuthenticationUnavailable) {
                _state.value = _state.value.copy(takingBack = false, refusal = REFUSAL_GATE_UNAVAILABLE)
                return@launch
            }
            // An unreachable reclaim puts its detail into refusal and also sets the unreachable
            // flag.
            _state.value = when (outcome) {
                is Outcome.Ok -> {
                    // Funds moved; let other screens re-read.
                    revalidate.signal()
                    // Merge also clears unreachable, so a successful take-back hides an earlier
                    // network flag.
                    merge(_state.value.copy(takingBack = false), outcome.value)
                }
                is Outcome.Refused ->
                    _state.value.copy(takingBack = false, refusal = outcome.code)
                is Outcome.Unreachable ->
                    _state.value.copy(takingBack = false, refusal = outcome.detail, unreachable = true)
            }
            // Keep polling while the claim still reads as pending.
            awaitLeaving(STATUS_PENDING)
        }
    }

    /** String resource for the share nudge. */
    fun nudgeText(): Int = NUDGE

    private fun merge(current: InviteSentUiState, claim: ClaimResponse): InviteSentUiState {
        // A settled claim no longer needs its remembered recipient.
        if (claim.status == STATUS_CLAIMED || claim.status == STATUS_RECLAIMED) {
            // Runs on every merge of a settled claim, including repeated polls.
            recipients.forget(claimId)
        }
        return current.copy(
            loading = false,
            status = claim.status,
            funded = claim.funded,
            amount = formatBaseUnits(claim.amount, claim.decimals),
            byEmail = claim.identifierKind == KIND_EMAIL,
            shareLink = claims.shareLink(claim),
            reminderDays = reminderDays(claim.expiry, now()),
            unreachable = false,
        )
    }

    private companion object {
        /**
         * 15 × 3000 ms gives a 45 s polling window.
         */
        const val POLL_ATTEMPTS = 15
        const val POLL_INTERVAL_MS = 3000L
        const val STATUS_CLAIMED = "claimed"
        const val STATUS_RECLAIMED = "reclaimed"

        val NUDGE = org.brametia.africa.R.string.claim_nudge_share_text
    }
}

/** Identifier kind for an email recipient. */
internal const val KIND_EMAIL = "email"

/** Claim status while escrow is still being set up. */
internal const val STATUS_PREPARING = "preparing"

/** Claim status polled after a take-back. */
internal const val STATUS_PENDING = "pending"

/** Whole days, rounded up, from [nowMillis] until the ISO-8601 [expiry]; null when it does not parse. */
internal fun reminderDays(expiry: String, nowMillis: Long): Int? =
    isoToEpochMillisOrNull(expiry)?.let { ceil((it - nowMillis) / 86_400_000.0).toInt() }
