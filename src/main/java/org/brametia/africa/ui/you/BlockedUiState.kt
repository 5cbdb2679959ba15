package org.brametia.africa.ui.you

import org.brametia.africa.data.remote.PublicProfileResponse

/** Who you have blocked, and whether the screen is still loading or could not find out. */
data class BlockedUiState(
    val people: List<PublicProfileResponse> = emptyList(),
    val loading: Boolean = true,

    /** True when the list could not be fetched. */
    val unavailable: Boolean = false,
)
