package org.brametia.africa.ui.points

import org.brametia.africa.data.remote.PointsResponse

/**
 * Everything the Points screen renders: loading, a Ready ledger, or unavailable.
 */
sealed interface PointsUiState {
    data object Loading : PointsUiState
    /**
     * Ready carries the whole server response, and every Points line is derived from it.
     */
    data class Ready(val points: PointsResponse) : PointsUiState
    /** The points could not be shown. */
    data object Unavailable : PointsUiState
}
