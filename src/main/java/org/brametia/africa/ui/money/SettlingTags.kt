/*
 * Fixed strings that tag settlement-pending elements for tests to find, so the screen and its
 * tests must share these constants or lookups find nothing.
 */
package org.brametia.africa.ui.money

/** Test tags for the settlement-pending surface. */
internal object SettlingTags {
    const val HEAD = "settling-head"
    const val BALANCE = "settling-balance"
    const val STATUS = "settling-status"
    const val RETRY = "settling-retry"
    const val DONE = "settling-done"
    const val REFERENCE = "settling-reference"
    const val MISSING = "settling-missing"
}
