package org.brametia.africa.ui.money

import java.math.BigDecimal
import java.math.RoundingMode
import org.brametia.africa.data.remote.PartnerResponse
import org.brametia.africa.data.remote.QuoteResponse

/**
 * An amount with its currency symbol, thousands grouped but never rounded. Grouping uses no locale machinery, so the
 * output is the same on every device.
 */
fun localMoney(symbol: String, amount: String): String {
    val grouped = group(amount)
    // Multi-character symbols (such as ISO codes) take a space; single glyphs sit flush.
    return if (symbol.length > 1) "$symbol $grouped" else "$symbol$grouped"
}

/**
 * The effective sell rate for the chosen provider: the market rate less the provider's spread, truncated to two
 * places. "—" when there is no parsable market rate.
 */
fun sellRateFor(quote: QuoteResponse, partner: PartnerResponse, symbol: String): String {
    val market = quote.marketRate.toBigDecimalOrNull() ?: return "—"
    // Basis points to a fraction: 150 bps gives 0.015. Dividing by 10,000 always terminates, so
    // the result is exact.
    val spread = BigDecimal(partner.providerSpreadBps).divide(BigDecimal(10_000))
    // Truncated toward zero, never rounded up: a market rate of 1500 at 150 bps gives 1500 × 0.985
    // = 1477.50.
    val effective = market.multiply(BigDecimal.ONE.subtract(spread)).setScale(2, RoundingMode.DOWN)
    return "${localMoney(symbol, effective.toPlainString())} / $"
}

/** Thousands grouping over the plain numeric string — no float round trip, no rounding. Tolerates a leading minus;
 *  anything else nonnumeric passes through unchanged. */
private fun group(amount: String): String {
    val negative = amount.startsWith("-")
    val body = amount.removePrefix("-")
    val whole = body.substringBefore('.')
    val fraction = body.substringAfter('.', "")
    // A non-digit whole part returns the input untouched, including any minus sign.
    if (whole.any { !it.isDigit() }) return amount
    // Grouping from the right: "1234567" becomes "1,234,567"; the fraction is never grouped.
    val grouped = whole.reversed().chunked(3).joinToString(",").reversed()
    return buildString {
        if (negative) append('-')
        append(grouped)
        if (fraction.isNotEmpty()) append('.').append(fraction)
    }
}
