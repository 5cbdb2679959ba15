package org.brametia.africa.ui.ramp

import org.brametia.africa.data.remote.CountryResponse

// maps a backend order status to the stage Buy shows; unknown statuses keep waiting
fun statusOf(status: String): BuyStatus =
    when (status) {
        "expired", "failed", "canceled", "cancelled" -> BuyStatus.Failed
        "partner_confirmed" -> BuyStatus.PartnerSaidYes
        "settled" -> BuyStatus.Arrived
        else -> BuyStatus.Waiting
    }

/**
 * Null country gives null.
 */
fun leadRailName(country: CountryResponse?): String? {
    if (country == null) return null
    // The method flagged lead wins, else the first listed; leadRail is used only when that yields
    // no name.
    val lead = country.payInMethods.firstOrNull { it.lead } ?: country.payInMethods.firstOrNull()
    return lead?.name ?: country.leadRail
}
