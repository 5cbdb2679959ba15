package org.brametia.africa.ui.you

import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.brametia.africa.R
import org.brametia.africa.core.Outcome
import org.brametia.africa.data.remote.AttestableResponse
import org.brametia.africa.data.remote.HandoverResponse
import org.brametia.africa.data.repo.HandoverRepository

/**
 * Drives the handover journey: choosing a path, verifying the old
 * number, completing or cancelling, and vouching for other members'
 * handovers. Each screen state is derived from the server's response.
 */
class HandoverViewModel(
    private val handovers: HandoverRepository,
    private val region: String? = null,
) : ViewModel() {

    /**
     * Which screen state the handover journey is in.
     */
    sealed interface State {
        /** Initial screen — pick a path, id the old number. */
        data class Choosing(
            val oldPhone: String = "",
            @param:StringRes val error: Int? = null,
        ) : State

        /** Path A — waiting for the code sent to the old number. */
        data class AwaitingOldNumber(
            val handover: HandoverResponse,
            @param:StringRes val error: Int? = null,
        ) : State

        /** An open handover waiting to be completed or cancelled. */
        data class Window(
            val handover: HandoverResponse,
            @param:StringRes val error: Int? = null,
        ) : State

        /** This number was the TARGET of someone else's handover. */
        data class Targeted(val handover: HandoverResponse) : State

        /** Path B cannot be opened right now. */
        data object PathBUnavailable : State

        /** The handover completed. */
        data object Completed : State

        data object Loading : State
    }

    /**
     * Starts as Loading so the UI shows nothing actionable until the first refresh resolves.
     */
    private val _state = MutableStateFlow<State>(State.Loading)
    val state: StateFlow<State> = _state.asStateFlow()

    /** True while a request is in flight. */
    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    /**
     * Handovers the member can vouch for. Loaded alongside the handover
     * state on every refresh.
     */
    private val _attestable = MutableStateFlow<List<AttestableResponse>>(emptyList())
    val attestable: StateFlow<List<AttestableResponse>> = _attestable.asStateFlow()

    init {
        refresh()
    }

    /**
     * Re-reads the handover state from the server, then the list of
     * handovers the member can vouch for.
     */
    fun refresh() {
        viewModelScope.launch {
            // A successful read replaces the state outright, even if the member is mid-edit on the
            // Choosing screen.
            when (val result = handovers.state()) {
                is Outcome.Ok -> _state.value = stateFor(result.value)
                // A failed first check leaves the member on the Choosing
                // screen with an error instead of an endless "Loading".
                is Outcome.Unreachable, is Outcome.Refused -> if (_state.value is State.Loading) {
                    // Only replaces Loading. A later failed refresh keeps whatever screen is
                    // already showing.
                    _state.value = State.Choosing(error = R.string.you_handover_error_check_failed)
                }
            }
            // Runs after the state read, in the same coroutine. A failure here keeps the previous
            // list instead of clearing it.
            when (val result = handovers.attestable()) {
                is Outcome.Ok -> _attestable.value = result.value
                is Outcome.Unreachable, is Outcome.Refused -> Unit
            }
        }
    }

    /**
     * Order matters: a "target" role wins over any path, and null means no handover exists.
     */
    private fun stateFor(handover: HandoverResponse?) = when {
        handover == null -> State.Choosing()
        handover.role == ROLE_TARGET -> State.Targeted(handover)
        handover.path == PATH_A -> State.AwaitingOldNumber(handover)
        else -> State.Window(handover)
    }

    fun onOldPhone(value: String) {
        // Edits outside the Choosing screen are ignored. Typing clears any shown error.
        val current = _state.value as? State.Choosing ?: return
        _state.value = current.copy(oldPhone = value, error = null)
    }

    /**
     * Opens a handover. [path] is [PATH_A] or [PATH_B].
     */
    fun open(path: String) {
        val current = _state.value as? State.Choosing ?: return
        // Trimmed before both the blank check and the request, so a whitespace-only entry gets the
        // blank-phone error.
        val oldPhone = current.oldPhone.trim()
        if (oldPhone.isBlank()) {
            _state.value = current.copy(error = R.string.you_handover_error_blank_phone)
            return
        }
        _busy.value = true
        viewModelScope.launch {
            // "path_not_available" is checked both as a refusal code and as an Unreachable detail.
            // Either form leads to PathBUnavailable.
            val next = when (val result = handovers.open(oldPhone, path, region)) {
                is Outcome.Ok -> stateFor(result.value)
                is Outcome.Refused ->
                    if (result.code == "path_not_available") {
                        State.PathBUnavailable
                    } else {
                        // Built from the snapshot taken before the call, so the typed phone is
                        // kept. It replaces whatever state is current when the call returns.
                        current.copy(error = refusal(result.code))
                    }
                is Outcome.Unreachable ->
                    if (result.detail == "path_not_available") {
                        State.PathBUnavailable
                    } else {
                        current.copy(
                            error = R.string.you_handover_error_unreachable,
                        )
                    }
            }
            // Every branch yields a state, so busy is always reset.
            _busy.value = false
            _state.value = next
        }
    }

    /** Checks the code sent to the old number. */
    fun verifyOldNumber(code: String) {
        val current = _state.value as? State.AwaitingOldNumber ?: return
        // A blank code is dropped silently, with no error shown.
        if (code.isBlank()) return
        _busy.value = true
        viewModelScope.launch {
            // An Ok with a null body means the handover finished, so it shows Completed.
            val next = when (val result = handovers.verifyOldNumber(code.trim())) {
                is Outcome.Ok ->
                    result.value?.let(::stateFor) ?: State.Completed
                is Outcome.Refused -> current.copy(error = refusal(result.code))
                is Outcome.Unreachable ->
                    current.copy(error = R.string.you_handover_error_unreachable)
            }
            _busy.value = false
            _state.value = next
        }
    }

    /** Completes the open handover. */
    fun complete() {
        val current = _state.value as? State.Window ?: return
        _busy.value = true
        viewModelScope.launch {
            val next = when (val result = handovers.complete()) {
                is Outcome.Ok ->
                    result.value?.let(::stateFor) ?: State.Completed
                is Outcome.Refused -> current.copy(error = refusal(result.code))
                is Outcome.Unreachable ->
                    current.copy(error = R.string.you_handover_error_unreachable)
            }
            _busy.value = false
            _state.value = next
        }
    }

    /** Cancels the handover, then re-reads the state rather than
     *  assuming what comes next. */
    fun cancel() {
        _busy.value = true
        viewModelScope.launch {
            // The result is ignored; the following refresh decides the next screen.
            handovers.cancel()
            // Cleared before refresh, which itself never sets busy.
            _busy.value = false
            refresh()
        }
    }

    /**
     * Vouches for one handover and replaces its entry in the
     * attestable list with the server's updated copy.
     */
    fun vouchFor(handoverId: String) {
        // Does not touch busy. A failed attest leaves the list unchanged.
        viewModelScope.launch {
            val result = handovers.attest(handoverId)
            val updated = (result as? Outcome.Ok)?.value ?: return@launch
            _attestable.value = _attestable.value.map {
                // Matched by the id in the server's reply. If no entry has that id, the list stays
                // the same.
                if (it.id == updated.id) updated else it
            }
        }
    }

    /**
     * Unknown codes fall back to the generic error.
     */
    private fun refusal(code: String): Int = when (code) {
        "invalid_phone" -> R.string.you_handover_error_invalid_phone
        "path_not_available" -> PATH_B_OFF
        "too_many_requests" -> R.string.you_handover_error_too_many
        "invalid_code" -> R.string.you_handover_error_invalid_code
        "quorum_not_met" -> R.string.you_handover_error_quorum
        HandoverRepository.UNAVAILABLE -> R.string.you_handover_error_unavailable
        "window_open" -> R.string.you_handover_error_window_open
        "new_number_account_in_use" -> R.string.you_handover_error_new_number_in_use
        else -> R.string.you_handover_error_generic
    }

    companion object {
        /** Handover paths as sent to the server. */
        const val PATH_A = "a"
        const val PATH_B = "b"

        val PATH_B_OFF = R.string.you_handover_path_b_off
    }
}
