package org.brametia.africa.ui.you

import org.brametia.africa.core.AppLocale
import org.brametia.africa.data.remote.CountryResponse

/** Handover roles as the API declares them. */
const val ROLE_TARGET = "target"
/**
 * targetedByHandover compares only against ROLE_TARGET, so a requester device, a null invitation
 * and any other role all read false.
 */
const val ROLE_REQUESTER = "requester"

/**
 * The fallback markets shown when the countries fetch has not returned a list.
 */
val BEACHHEAD_MARKETS: List<CountryResponse> = listOf(
    CountryResponse("NG", "Nigeria", "NGN", "₦", "+234", 2, "Bank transfer", "SEC ARIP", "Nigeria SEC ARIP", null, null, "No agent cash-in in v1"),
    CountryResponse("GH", "Ghana", "GHS", "GH₵", "+233", 2, "MoMo", "BoG registration", "Ghana BoG registration", null, null, "No agent cash-in in v1"),
    CountryResponse("KE", "Kenya", "KES", "KSh", "+254", 2, "M-Pesa", "VASP by 4 Nov 2026", "Kenya by 4 Nov 2026", null, null, "No agent cash-in in v1"),
)

/**
 * The endonym of the supported language with this code; an unset or unknown code
 * falls back to the first supported language's endonym.
 */
fun languageNameFor(code: String?): String =
    AppLocale.SUPPORTED.firstOrNull { it.code == code }?.endonym
        ?: AppLocale.SUPPORTED.first().endonym
