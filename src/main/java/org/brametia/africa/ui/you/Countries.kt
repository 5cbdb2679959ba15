package org.brametia.africa.ui.you

/** A country: ISO code and its name in the display locale. */
data class Country(val code: String, val name: String)

/**
 * Every ISO 3166 country code from `Locale.getISOCountries()`, named in the given locale and
 * sorted by that locale's [java.text.Collator].
 */
fun allCountries(locale: java.util.Locale): List<Country> {
    // The locale's Collator puts accented names among their base letters, where plain String order
    // would put them after Z.
    val collator = java.text.Collator.getInstance(locale)
    return java.util.Locale.getISOCountries()
        .map { Country(it, countryName(it, locale)) }
        .sortedWith { a, b -> collator.compare(a.name, b.name) }
}

/** One code's region name in the given locale; the code itself if the name is blank. */
fun countryName(code: String, locale: java.util.Locale): String {
    // Builder rejects a region that is not well formed; ISO codes are two letters.
    return java.util.Locale.Builder().setRegion(code).build().getDisplayCountry(locale).ifBlank { code }
}
