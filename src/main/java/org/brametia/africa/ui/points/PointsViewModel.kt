package org.brametia.africa.ui.points

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.brametia.africa.core.RevalidateBus
import org.brametia.africa.data.repo.PointsRepository

/**
 * Holds the points state and re-loads it whenever [RevalidateBus] emits.
 */
class PointsViewModel(
    private val points: PointsRepository,
    revalidate: RevalidateBus,
) : ViewModel() {
    /**
     * Starts as Loading and stays so until the first load finishes; it never returns to Loading
     * after that.
     */
    private val _state = MutableStateFlow<PointsUiState>(PointsUiState.Loading)
    val state: StateFlow<PointsUiState> = _state.asStateFlow()

    init {
        refresh()
        // Each bus event starts another refresh. Overlapping refreshes are not cancelled, so
        // whichever finishes last sets the state.
        revalidate.events.onEach { refresh() }.launchIn(viewModelScope)
    }

    fun refresh() {
        viewModelScope.launch {
            _state.value =
                when (val p = points.load()) {
                    // Nothing loaded: keep what the user is already looking at.
                    null -> if (_state.value is PointsUiState.Ready) _state.value else PointsUiState.Unavailable
                    // A fresh figure is always shown.
                    else -> PointsUiState.Ready(p)
                }
        }
    }
}
