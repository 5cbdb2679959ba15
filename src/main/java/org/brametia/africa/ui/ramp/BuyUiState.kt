/*
 * Immutable snapshot of the Buy form's inputs, lookups and busy flags; the getters below work out
 * their answers from these fields on every read.
 */
package org.brametia.africa.ui.ramp

import org.brametia.africa.data.remote.CountryResponse
import org.brametia.africa.data.remote.PartnerResponse
import org.brametia.africa.data.remote.QuoteResponse

data class BuyUiState(
    val loading: Boolean = true,
    val countries: List<CountryResponse> = emptyList(),
    val country: CountryResponse? = null,
    val providers: List<PartnerResponse> = emptyList(),
    val providerId: String? = null,
    val amount: String = "",
    val quote: QuoteResponse? = null,
    val quoting: Boolean = false,
    val kycStatus: String? = null,
    val verifyUrl: String? = null,
    val online: Boolean = true,
    val opening: Boolean = false,
    val refusal: String? = null,
    val unavailable: Boolean = false,
) {
    val verified: Boolean get() = kycStatus == "verified"
    /**
     * Falls back to the first provider when providerId is null or matches nothing; null only when
     * providers is empty.
     */
    val provider: PartnerResponse?
        get() = providers.firstOrNull { it.id == providerId } ?: providers.firstOrNull()
    val providerName: String? get() = provider?.name ?: quote?.providerName
    /**
     * "12.5" gives 12.5; blank, unparsable, zero or negative text gives null.
     */
    val amountUsd: Double? get() = amount.toDoubleOrNull()?.takeIf { it > 0 }
    val canContinue: Boolean
        get() = amountUsd != null && online && !opening && country != null
}
