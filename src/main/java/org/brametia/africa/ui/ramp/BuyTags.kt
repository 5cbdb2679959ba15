package org.brametia.africa.ui.ramp

/** Fixed `testTag`s for the buy sheet, so a test reads the screen without
 *  matching on wording. */
object BuyTags {
    const val UNAVAILABLE = "buy-unavailable"
    const val COUNTRY_CHIPS = "buy-countries"
    /**
     * Prefix tags take a per-item suffix, so no fixed tag here should start with any prefix, or
     * lookups become ambiguous.
     */
    const val PROVIDER_PREFIX = "buy-provider-"
    const val RAIL = "buy-rail-lead"
    const val AMOUNT = "buy-amount"
    const val RATE = "buy-rate"
    const val PAY = "buy-pay"
    const val GET = "buy-get"
    const val FEE = "buy-fee"
    const val METHOD_PREFIX = "buy-method-"
    const val PRESET_PREFIX = "buy-preset-"
    const val MERCHANT = "buy-merchant"
    const val HINT = "buy-hint"
    const val CONTINUE = "buy-continue"
    const val USSD_LATER = "buy-ussd-later"
}
