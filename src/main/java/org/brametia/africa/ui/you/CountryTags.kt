/*
 * Fixed country tag strings; row and served tags end with the country code appended.
 */
package org.brametia.africa.ui.you

object CountryTags {
    const val LIST = "country-list"
    const val NONE = "country-none"
    const val FILTER = "country-filter"
    const val ROW_PREFIX = "country-" // + code
    const val SERVED_PREFIX = "country-served-" // + code
}
