package org.brametia.africa.ui.you

/** UI state for the in-app report flow. */
data class ReportUiState(
    val reason: ReportReason? = null,
    val people: List<ReportCandidate> = emptyList(),
    val selected: String? = null,
    val sent: Boolean = false,
) {
    // Send enables once a reason and a person are chosen.
    val canSend: Boolean get() = reason != null && selected != null
}
