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
import org.brametia.africa.data.remote.ReferralsResponse
import org.brametia.africa.data.repo.PointsRepository

/**
 * Holds the referral view and re-loads it whenever [RevalidateBus] emits.
 */
class ReferralsViewModel(
    private val points: PointsRepository,
    revalidate: RevalidateBus,
) : ViewModel() {
    /**
     * Null means nothing has loaded yet. Once a value arrives it is never cleared, because a
     * failed refresh keeps it.
     */
    private val _state = MutableStateFlow<ReferralsResponse?>(null)
    val state: StateFlow<ReferralsResponse?> = _state.asStateFlow()

    init {
        refresh()
        // Each bus event starts another refresh. Overlapping refreshes are not cancelled, so the
        // last to finish wins.
        revalidate.events.onEach { refresh() }.launchIn(viewModelScope)
    }

    fun refresh() {
        viewModelScope.launch {
            val fresh = points.referrals()
            // A failed refresh keeps the last good view rather than blanking it.
            _state.value = fresh ?: _state.value
        }
    }
}
