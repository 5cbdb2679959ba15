/*
 * Holds what the cash-out screen shows and derives from it the chosen provider and destination,
 * the amount in base units, and whether the user may commit. Derived values are recomputed on each
 * read, so a copy with changed fields needs nothing else.
 */
package org.brametia.africa.ui.money

import androidx.compose.ui.text.input.TextFieldValue
import org.brametia.africa.data.remote.CountryResponse
import org.brametia.africa.data.remote.PartnerResponse
import org.brametia.africa.data.remote.PayMethodResponse
import org.brametia.africa.data.remote.QuoteResponse

/**
 * Everything the cash-out screen renders.
 */
data class CashOutUiState(
    val loading: Boolean = true,
    val countries: List<CountryResponse> = emptyList(),
    val country: CountryResponse? = null,
    val providers: List<PartnerResponse> = emptyList(),
    val providerId: String? = null,
    val destinationId: String? = null,
    val amount: TextFieldValue = TextFieldValue(),
    val quote: QuoteResponse? = null,
    val quoting: Boolean = false,
    val kycStatus: String? = null,
    val verifyUrl: String? = null,
    val spendableBaseUnits: Long = 0,
    val decimals: Int = 6,
    val online: Boolean = true,
    val submitting: Boolean = false,
    val refusal: String? = null,
    val unavailable: Boolean = false,
) {
    val verified: Boolean get() = kycStatus == "verified"
    /**
     * Falls back to the first provider when providerId is null or matches none; null only when
     * providers is empty.
     */
    val provider: PartnerResponse? get() = providers.firstOrNull { it.id == providerId } ?: providers.firstOrNull()
    /**
     * Same fallback over the chosen country's payout destinations; null when no country is chosen.
     */
    val destination: PayMethodResponse?
        get() = country?.payOutDestinations?.firstOrNull { it.id == destinationId }
            ?: country?.payOutDestinations?.firstOrNull()

    val amountBaseUnits: Long? get() = parseAmount(amount.text, decimals)
    /**
     * An unparsable amount counts as unaffordable; an amount equal to spendableBaseUnits is
     * affordable.
     */
    val affordable: Boolean get() = amountBaseUnits?.let { it <= spendableBaseUnits } ?: false

    val canCommit: Boolean
        get() = verified && affordable && online && !submitting && quote != null
}
