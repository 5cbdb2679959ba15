/*
 * Drives the claim composer: one InviteUiState lives in a StateFlow that each handler replaces
 * with a copy, and a separate flow carries the id of a claim once it is sent. Creating the model
 * starts a balance load. send marks the state as sending before it launches, so repeat taps return
 * early. A successful send records the recipient, publishes the id, clears the form, signals the
 * revalidate bus and reloads the balance.
 */
package org.brametia.africa.ui.claims

import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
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
import org.brametia.africa.data.repo.ClaimRepository
import org.brametia.africa.ui.kit.applyKey
import org.brametia.africa.ui.money.REFUSAL_GATE_UNAVAILABLE
import org.brametia.africa.ui.money.REFUSAL_NOT_AUTHORISED
import org.brametia.africa.ui.money.REFUSAL_NO_LOCK_SCREEN
import org.brametia.africa.ui.money.parseAmount

/**
 * Composing a claim: check your balance, type the other party's phone or email
 * and the amount, and send once the key authenticator confirms.
 */
class InviteViewModel(
    private val claims: ClaimRepository,
    private val spendable: suspend () -> Pair<Long, Int>,
    private val revalidate: RevalidateBus,
    private val recipients: ClaimRecipientStore,
    initialHandle: String,
    initialName: String?,
) : ViewModel() {

    /**
     * Only the handle and name come from the caller; the balance stays 0 and decimals stay 6 until
     * refresh completes.
     */
    private val _state = MutableStateFlow(
        InviteUiState(handle = TextFieldValue(initialHandle), name = initialName),
    )
    val state: StateFlow<InviteUiState> = _state.asStateFlow()

    /** Holds the id of the claim just sent until the screen consumes it. */
    private val _sent = MutableStateFlow<String?>(null)
    val sent: StateFlow<String?> = _sent.asStateFlow()

    init {
        // Until this load finishes, send parses amounts with the default 6 decimals.
        refresh()
    }

    /** Reload the spendable balance and its decimals. */
    fun refresh() {
        viewModelScope.launch {
            val (units, decimals) = spendable()
            // Copies the latest state, not one read before the suspend, so edits made while the
            // balance loads are kept.
            _state.value = _state.value.copy(spendableBaseUnits = units, decimals = decimals)
        }
    }

    fun onKind(kind: InviteKind) {
        // A handle typed for a phone is not an email; do not carry it across.
        _state.value = _state.value.copy(kind = kind, handle = TextFieldValue(""), refusal = null)
    }

    fun onHandle(value: TextFieldValue) {
        _state.value = _state.value.copy(handle = value, refusal = null)
    }

    fun onKey(key: String) {
        // Any key press also clears a refusal left over from an earlier send.
        _state.value = _state.value.copy(
            amount = applyKey(_state.value.amount, key, 2),
            refusal = null,
        )
    }

    /**
     * Send the claim; [auth] is supplied by the screen and used by the
     * repository to confirm the user.
     */
    fun send(auth: KeyAuthenticator, region: String?) {
        val current = _state.value
        if (current.sending) return
        // A null from parseAmount or a blank trimmed handle makes send return silently, with no
        // refusal shown.
        val amount = parseAmount(current.amount, current.decimals) ?: return
        val handle = current.handle.text.trim()
        if (handle.isEmpty()) return

        // Set before launching, so a second tap during the suspended send hits the guard above.
        _state.value = current.copy(sending = true, refusal = null)
        viewModelScope.launch {
            val outcome = try {
                // The region goes only with a phone handle, and email sends null. The parsed
                // amount is passed as text.
                claims.send(
                    auth,
                    handle,
                    region.takeIf { current.kind == InviteKind.PHONE },
                    amount.toString(),
                )
            } catch (_: AuthenticationCancelled) {
                // Each of the three authentication errors maps to its own refusal and skips the
                // outcome handling below.
                _state.value = _state.value.copy(sending = false, refusal = REFUSAL_NOT_AUTHORISED)
                return@launch
            } catch (_: NoSecureLockScreen) {
                _state.value = _state.value.copy(sending = false, refusal = REFUSAL_NO_LOCK_SCREEN)
                return@launch
            } catch (_: AuthenticationUnavailable) {
                _state.value = _state.value.copy(sending = false, refusal = REFUSAL_GATE_UNAVAILABLE)
                return@launch
            }

            // For Refused the refusal is its code. For Unreachable it is the detail text.
            when (outcome) {
                is Outcome.Ok -> {
                    // Remember who this claim was for.
                    recipients.remember(outcome.value.claimId, handle, current.name)
                    _sent.value = outcome.value.claimId
                    // Kind and name are kept, so the next claim starts with the same recipient
                    // type.
                    _state.value = _state.value.copy(
                        sending = false,
                        amount = "",
                        handle = TextFieldValue(""),
                    )
                    revalidate.signal()
                    refresh()
                }
                is Outcome.Refused ->
                    _state.value = _state.value.copy(sending = false, refusal = outcome.code)
                is Outcome.Unreachable ->
                    _state.value = _state.value.copy(sending = false, refusal = outcome.detail)
            }
        }
    }

    fun setOnline(online: Boolean) {
        // Only recorded for the screen; send does not read it.
        _state.value = _state.value.copy(online = online)
    }

    fun consumeSent() {
        // Called once the screen has acted on the id, so it is not handled twice.
        _sent.value = null
    }
}
