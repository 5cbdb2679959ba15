package org.brametia.africa.ui.ramp

/** The states a buy can be shown in on the status screen. */
enum class BuyStatus {
    /**
     * This is BuyStatusUiState's default, so a freshly built state shows it.
     */
    Waiting,

    PartnerSaidYes,

    Arrived,

    Failed,
}
