package org.brametia.africa.ui.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.brametia.africa.R
import org.brametia.africa.chain.KeyPolicy
import org.brametia.africa.core.Outcome
import org.brametia.africa.data.repo.AuthRepository
import org.brametia.africa.data.repo.SettingsRepository
import org.brametia.africa.data.session.SessionWriter

/**
 * The guided setup screen: pick a language, give a display name, then
 * prove a phone number to establish the session. On success the spend key
 * is claimed for that identity and push registration is attempted.
 */
class SetupViewModel(
    private val auth: AuthRepository,
    private val session: SessionWriter,
    private val settings: SettingsRepository,
    private val keyPolicy: () -> KeyPolicy,
    private val claimSpendKey: (identityId: String) -> Unit = {},
    private val registerForPush: suspend () -> Unit = {},
) : ViewModel() {

    // Moves from EnteringPhone to EnteringCode to Done; backToPhone returns to EnteringPhone from
    // any state.
    sealed interface State {
        data object EnteringPhone : State
        data class EnteringCode(val phone: String, val debugCode: String?) : State

        /** Signed in and locally configured. */
        data object Done : State
    }

    private val _state = MutableStateFlow<State>(State.EnteringPhone)
    val state: StateFlow<State> = _state

    // Null means no error to show; every request or verify attempt clears it first.
    private val _error = MutableStateFlow<Int?>(null)

    /** String resource id of the latest failure, if any. */
    val error: StateFlow<Int?> = _error

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy

    private val _language = MutableStateFlow("en")
    val language: StateFlow<String> = _language

    private val _name = MutableStateFlow("")
    val name: StateFlow<String> = _name

    private val _phone = MutableStateFlow("")
    val phone: StateFlow<String> = _phone

    /** True while the key policy refuses. */
    private val _lockScreenRequired = MutableStateFlow(keyPolicy() is KeyPolicy.Refuse)
    val lockScreenRequired: StateFlow<Boolean> = _lockScreenRequired

    fun onLanguage(code: String) {
        _language.value = code
    }

    fun onName(value: String) {
        _name.value = value
    }

    fun onPhone(value: String) {
        _phone.value = value
    }

    /** Re-evaluates the key policy. */
    fun checkLockScreen() {
        _lockScreenRequired.value = keyPolicy() is KeyPolicy.Refuse
    }

    fun requestCode(typed: String) {
        // The Send check trims the number, so the number sent and kept is the trimmed one.
        val phone = typed.trim()
        // A blank number is ignored silently: no request is made, busy stays false and no error is
        // set.
        if (phone.isBlank()) return
        _busy.value = true
        _error.value = null
        viewModelScope.launch {
            val result = auth.requestCode(phone)
            // Cleared before branching so input is re-enabled on success and failure alike.
            _busy.value = false
            when (result) {
                is Outcome.Ok -> _state.value = State.EnteringCode(phone, result.value.debugCode)
                else -> _error.value = failureCopy(result)
            }
        }
    }

    fun verify(code: String) {
        // Verifies the number captured when the code was requested, not the current phone field;
        // without a pending code this does nothing.
        val entering = _state.value as? State.EnteringCode ?: return
        _busy.value = true
        _error.value = null
        viewModelScope.launch {
            val result = auth.verify(entering.phone, code)
            _busy.value = false
            // Unmatched refusals fall back to the verify message instead of the request message.
            when (result) {
                is Outcome.Ok -> {
                    val response = result.value
                    session.token = response.token
                    session.userId = response.userId
                    session.phone = entering.phone
                    // The spend key is claimed only now that the identity is known.
                    claimSpendKey(response.userId)
                    // Choices are persisted before Done, so the next screen sees them.
                    applySetupChoices()
                    // A push registration failure is swallowed; sign-in still completes.
                    runCatching { registerForPush() }
                    _state.value = State.Done
                }
                else -> _error.value = failureCopy(result, R.string.auth_setup_error_verify)
            }
        }
    }

    /**
     * Persists the setup choices (lenient: a local write failure must not
     * block sign-in).
     */
    private suspend fun applySetupChoices() {
        // A blank or whitespace-only name skips the write, so any stored display name stays
        // unchanged.
        val displayName = _name.value.trim().ifEmpty { null }
        if (displayName != null) runCatching { settings.setDisplayName(displayName) }
        runCatching { settings.setLanguage(_language.value) }
    }

    fun backToPhone() {
        // The typed phone number is kept so it can be corrected.
        _state.value = State.EnteringPhone
        _error.value = null
    }

    // Maps a failed outcome to the string resource id shown to the user.
    @Suppress("CyclomaticComplexMethod")
    private fun failureCopy(failure: Outcome<*>, requestDefault: Int = R.string.auth_setup_error_request): Int =
        when (failure) {
            is Outcome.Unreachable -> R.string.auth_setup_error_offline
            is Outcome.Refused -> when (failure.code) {
                "invalid_phone_number" -> R.string.auth_setup_error_number
                "otp_rate_limited" -> R.string.auth_setup_error_rate_limited
                "invalid_code" -> R.string.auth_setup_error_verify
                "account_suspended" -> R.string.auth_setup_error_suspended
                else -> requestDefault
            }
            is Outcome.Ok -> requestDefault // exhaustiveness; never produced here
        }
}
