/*
 * Inputs for the verify step, filled from Buy state by verifyState; checking stays false there.
 */
package org.brametia.africa.ui.ramp

data class VerifyUiState(
    val providerName: String? = null,
    val countryName: String? = null,
    val countryCode: String? = null,
    val licence: String? = null,
    val status: String? = null,
    val widgetUrl: String? = null,
    val checking: Boolean = false,
)
