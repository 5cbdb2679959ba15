package org.brametia.africa.ui.money

import java.math.BigDecimal
import java.math.RoundingMode

import kotlin.text.toBigIntegerOrNull

// Presentation for this surface only: formatting displays, never recomputing amounts.

/** Truthful absence: amounts with no value are an em-dash, never a fabricated zero. */
const val MISSING = "\u2014"

/**
 * A `decimals` base-unit amount as a 2-dp dollar figure. Truncates toward zero, the *conservative* display —
 * a figure is never shown rounded *up* past what exists.
 */
fun formatBaseUnits(amount: String?, decimals: Int?): String {
    // A null or non-integer amount yields MISSING, never "$0.00".
    val units = amount?.toBigIntegerOrNull() ?: return MISSING
    if (decimals == null || decimals < 0) return MISSING
    // RoundingMode.DOWN truncates toward zero for either sign: "123456" at 6 decimals gives $0.12,
    // and "-1999" at 2 gives $-19.99.
    val dollars = BigDecimal(units).movePointLeft(decimals).setScale(2, RoundingMode.DOWN)
    return "$" + dollars.toPlainString()
}

/**
 * A signed dollar delta from a base-unit movement, e.g. `+$0.20`. The sign is stated explicitly: inbound is
 * `+`, outbound is `−`. Truncates toward zero exactly like [formatBaseUnits].
 */
fun formatSignedBaseUnits(amount: Long, decimals: Int, inbound: Boolean): String {
    val magnitude = formatBaseUnits(amount.toString(), decimals)
    // This only happens for negative decimals, because the Long always parses.
    if (magnitude == MISSING) return MISSING
    val sign = if (inbound) "+" else "\u2212"
    return sign + magnitude
}

/**
 * A residual as a signed dollar movement: non-negative amounts read as inbound, negative ones as outbound.
 */
fun formatResidual(amount: Long, decimals: Int): String =
    formatSignedBaseUnits(kotlin.math.abs(amount), decimals, inbound = amount >= 0)
