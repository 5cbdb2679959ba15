package org.brametia.africa.ui.you

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.brametia.africa.core.AppLocale
import org.brametia.africa.core.Outcome
import org.brametia.africa.data.remote.CountryResponse
import org.brametia.africa.data.repo.HandoverRepository
import org.brametia.africa.data.repo.SettingsRepository

/** Handover roles as the API declares them. */
const val ROLE_TARGET = "target"
/**
 * targetedByHandover compares only against ROLE_TARGET, so a requester device, a null invitation
 * and any other role all read false.
 */
const val ROLE_REQUESTER = "requester"

/**
 * The fallback markets shown when the countries fetch has not returned a list.
 */
val BEACHHEAD_MARKETS: List<CountryResponse> = listOf(
    CountryResponse("NG", "Nigeria", "NGN", "₦", "+234", 2, "Bank transfer", "SEC ARIP", "Nigeria SEC ARIP", emptyList(), emptyList(), "No agent cash-in in v1"),
    CountryResponse("GH", "Ghana", "GHS", "GH₵", "+233", 2, "MoMo", "BoG registration", "Ghana BoG registration", emptyList(), emptyList(), "No agent cash-in in v1"),
    CountryResponse("KE", "Kenya", "KES", "KSh", "+254", 2, "M-Pesa", "VASP by 4 Nov 2026", "Kenya by 4 Nov 2026", emptyList(), emptyList(), "No agent cash-in in v1"),
)

/**
 * The endonym of the supported language with this code; an unset or unknown code
 * falls back to the first supported language's endonym.
 */
fun languageNameFor(code: String?): String =
    AppLocale.SUPPORTED.firstOrNull { it.code == code }?.endonym
        ?: AppLocale.SUPPORTED.first().endonym

/**
 * State for the "You" screen: profile, markets, handover state and the
 * profile controls.
 */
class YouViewModel(
    private val settings: SettingsRepository,
    private val handovers: HandoverRepository,
    phone: String,
    private val deviceId: String,
    /** Called after the session ends to clear local account data. */
    private val forgetAccount: suspend () -> Unit,
    /** Called with the replaced avatar id after a successful avatar change. */
    private val forgetAvatar: (String?) -> Unit = {},
) : ViewModel() {

    private val _state = MutableStateFlow(YouUiState(phone = phone))
    val state: StateFlow<YouUiState> = _state.asStateFlow()

    private val _signedOut = MutableStateFlow(false)
    val signedOut: StateFlow<Boolean> = _signedOut.asStateFlow()

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // The four loads run concurrently. A failed one keeps its previous value rather than
            // clearing it.
            val me = async { settings.me() }
            val markets = async { settings.markets() }
            val handover = async { handovers.state() }
            val attested = async { handovers.attestable() }
            // This is a single write after all four finish, so the state never holds a partial
            // refresh. Loading ends even if every call failed.
            _state.value = _state.value.copy(
                me = (me.await() as? Outcome.Ok)?.value ?: _state.value.me,
                markets = (markets.await() as? Outcome.Ok)?.value ?: _state.value.markets,
                handover = handover.await().let { if (it is Outcome.Ok) it.value else _state.value.handover },
                attestable = (attested.await() as? Outcome.Ok)?.value?.size ?: _state.value.attestable,
                loading = false,
            )
        }
    }

    fun setDataSaver(value: Boolean) {
        // This is a no-op until the profile has loaded. The toggle shows at once and reverts to
        // the captured profile if the save fails.
        val before = _state.value.me ?: return
        _state.value = _state.value.copy(me = before.copy(dataSaver = value))
        viewModelScope.launch {
            val saved = settings.setDataSaver(value)
            if (saved is Outcome.Ok) {
                _state.value = _state.value.copy(me = saved.value)
            } else {
                _state.value = _state.value.copy(me = before)
            }
        }
    }

    fun setDiscoverable(value: Boolean) {
        // Same optimistic pattern as setDataSaver: it shows at once and rolls back to the captured
        // profile on failure.
        val before = _state.value.me ?: return
        _state.value = _state.value.copy(me = before.copy(discoverable = value))
        viewModelScope.launch {
            val saved = settings.setDiscoverable(value)
            if (saved is Outcome.Ok) {
                _state.value = _state.value.copy(me = saved.value)
            } else {
                _state.value = _state.value.copy(me = before)
            }
        }
    }

    /** Published trimmed; blank or unchanged names are a silent no-op. */
    fun setDisplayName(name: String) {
        val trimmed = name.trim()
        val before = _state.value.me ?: return
        if (trimmed.isEmpty() || trimmed == before.displayName) return
        // The trimmed name shows before the save. On success the server's copy replaces it.
        _state.value = _state.value.copy(me = before.copy(displayName = trimmed))
        viewModelScope.launch {
            val saved = settings.setDisplayName(trimmed)
            if (saved is Outcome.Ok) {
                _state.value = _state.value.copy(me = saved.value)
            } else {
                _state.value = _state.value.copy(me = before)
            }
        }
    }

    /** Upload the photo, then point the profile at it.
     *  Optimistic only on the spinner — the avatar shows when the server
     *  has the media. */
    fun setAvatar(file: File) {
        // Captured before the upload so the replaced id can be forgotten once the new avatar is
        // saved.
        val previous = _state.value.avatarMediaId
        _state.value = _state.value.copy(savingAvatar = true, avatarFailed = false)
        viewModelScope.launch {
            try {
                val mediaId = settings.uploadAvatar(file)
                // A null id ends the spinner with an error and leaves the profile untouched.
                if (mediaId == null) {
                    _state.value = _state.value.copy(savingAvatar = false, avatarFailed = true)
                    return@launch
                }
                applyAvatar(mediaId, previous)
            } finally {
                file.delete() // the temporary file is removed whatever the outcome
            }
        }
    }

    /** Ends the avatar spinner with an error. */
    fun avatarFailed() {
        _state.value = _state.value.copy(savingAvatar = false, avatarFailed = true)
    }

    /** Clears the profile photo. */
    fun removeAvatar() {
        // There is nothing to clear when no avatar is set.
        val previous = _state.value.avatarMediaId ?: return
        _state.value = _state.value.copy(savingAvatar = true, avatarFailed = false)
        viewModelScope.launch {
            applyAvatar(null, previous)
        }
    }

    private suspend fun applyAvatar(mediaId: String?, previous: String?) {
        val saved = settings.setAvatar(mediaId)
        if (saved is Outcome.Ok) {
            // The old id is forgotten only after the server accepts the change, so a failed save
            // never drops it.
            forgetAvatar(previous)
            _state.value = _state.value.copy(me = saved.value, savingAvatar = false)
        } else {
            _state.value = _state.value.copy(savingAvatar = false, avatarFailed = true)
        }
    }

    /** An unchanged code is a no-op; on failure the previous profile is
     *  restored. */
    fun setCountry(code: String) {
        // For example " ke " becomes "KE", so it compares equal to a stored code.
        val normalised = code.trim().uppercase()
        val before = _state.value.me
        // Without a loaded profile the code is still sent, with no optimistic view and nothing to
        // restore on failure.
        if (before != null) {
            if (normalised == before.country) return
            _state.value = _state.value.copy(me = before.copy(country = normalised))
        }
        viewModelScope.launch {
            val saved = settings.setCountry(normalised)
            if (saved is Outcome.Ok) {
                _state.value = _state.value.copy(me = saved.value)
            } else if (before != null) {
                _state.value = _state.value.copy(me = before)
            }
        }
    }

    /** Ends the session, clears local account data, then reports signed out.
     *  A second call while signing out is a no-op. */
    fun signOut() {
        // The flag is never reset here, so every later call stays a no-op.
        if (_state.value.signingOut) return
        _state.value = _state.value.copy(signingOut = true)
        viewModelScope.launch {
            // Local data is cleared only after endSession returns, and signedOut is raised last,
            // once that data is gone.
            settings.endSession(deviceId)
            forgetAccount()
            _signedOut.value = true
        }
    }

    fun setLanguage(code: String) {
        viewModelScope.launch {
            // This is not optimistic: the profile changes only once the save succeeds.
            val saved = settings.setLanguage(code)
            if (saved is Outcome.Ok) {
                _state.value = _state.value.copy(me = saved.value)
            }
            // Failure keeps the current profile.
        }
    }
}
