/*
 * Fixed tag strings that identify parts of the redeem screen, each prefixed with redeem-.
 */
package org.brametia.africa.ui.points

/** Test tags for the redeem screen. */
object RedeemTags {
    const val LEGAL = "redeem-legal"
    const val OPERATORS = "redeem-operators"
    const val BUNDLES = "redeem-bundles"
    const val HISTORY = "redeem-history"
    const val EMPTY = "redeem-empty"
    const val ERROR = "redeem-error"
    const val ORDER = "redeem-order"
    const val ORDER_STATUS = "redeem-order-status"
    const val ORDER_BACK = "redeem-order-back"
    const val ORDER_AGAIN = "redeem-order-again"
    const val AVAILABLE = "redeem-available"

    /**
     * Builds one tag per bundle, so bundle("A1") gives redeem-bundle-A1; tags stay distinct only
     * while bundle codes do.
     */
    fun bundle(code: String) = "redeem-bundle-$code"
}
