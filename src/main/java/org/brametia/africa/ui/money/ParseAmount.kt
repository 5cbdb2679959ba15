package org.brametia.africa.ui.money

/**
 * A typed dollar amount ("12.5", " $12.50 ") in base units at [decimals]. Null when it is blank,
 * not a plain number, has more fraction digits than [decimals], is not above zero or does not fit
 * a Long.
 */
fun parseAmount(text: String, decimals: Int): Long? {
    val plain = text.trim().removePrefix("$")
    if (!plain.matches(Regex("""\d*\.?\d*"""))) return null
    val units = plain.toBigDecimalOrNull()?.movePointRight(decimals) ?: return null
    return runCatching { units.longValueExact() }.getOrNull()?.takeIf { it > 0 }
}
