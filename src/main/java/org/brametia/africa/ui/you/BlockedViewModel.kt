package org.brametia.africa.ui.you

import android.content.res.Resources
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.brametia.africa.core.Outcome
import org.brametia.africa.data.remote.PublicProfileResponse
import org.brametia.africa.data.remote.name
import org.brametia.africa.data.repo.ActionRepository
import org.brametia.africa.data.repo.SettingsRepository

/**
 * The blocked list. Reads the block list from settings; to unblock, it drops the row at once and
 * then asks the action repository to unblock.
 */
class BlockedViewModel(
    private val settings: SettingsRepository,
    private val actions: ActionRepository,
) : ViewModel() {
    /**
     * Rows start from the defaults of BlockedUiState until the first load ends.
     */
    private val _state = MutableStateFlow(BlockedUiState())
    val state: StateFlow<BlockedUiState> = _state.asStateFlow()

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            val out = settings.blocked()
            // On success the list is replaced whole. On failure the rows already shown stay, and
            // unavailable is true only if none were ever loaded.
            _state.value =
                when (out) {
                    is Outcome.Ok -> BlockedUiState(people = out.value, loading = false)
                    else -> _state.value.copy(loading = false, unavailable = _state.value.people.isEmpty())
                }
        }
    }

    /** Takes the row away now, then asks for the unblock. */
    fun unblock(userId: String) {
        // The row goes before the request runs and the unblock result is never read. The row
        // returns only if a later refresh still lists it.
        _state.value = _state.value.copy(people = _state.value.people.filterNot { it.id == userId })
        viewModelScope.launch { actions.unblock(userId) }
    }
}

/** The name shown for a blocked row. */
fun PublicProfileResponse.rowName(res: Resources): String = name(res)
