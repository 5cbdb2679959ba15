package org.brametia.africa.ui.ramp

import java.math.BigDecimal
import java.math.RoundingMode

import org.brametia.africa.data.remote.PartnerResponse
import org.brametia.africa.data.remote.QuoteResponse
import org.brametia.africa.ui.money.localMoney

private const val BPS_SCALE = 10_000

/**
 * Renders what a partner gives for a dollar.
 *
 * The quote's market rate is widened by the partner's spread in basis points,
 * `market * (1 + bps/10000)`, rounded up to 2 d.p. An unparsable market rate
 * renders as an em-dash.
 */
fun buyRateFor(quote: QuoteResponse, partner: PartnerResponse, symbol: String): String {
    val market = quote.marketRate.toBigDecimalOrNull() ?: return "—"
    // Dividing by 10000 always terminates, so the exact divide never throws; 150 bps gives 0.015.
    val spread = BigDecimal(partner.providerSpreadBps).divide(BigDecimal(BPS_SCALE))
    val effective = market
        .multiply(BigDecimal.ONE.add(spread))
        .setScale(2, RoundingMode.UP)
    return "${localMoney(symbol, effective.toPlainString())} / $"
}
