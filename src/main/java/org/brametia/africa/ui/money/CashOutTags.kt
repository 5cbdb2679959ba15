package org.brametia.africa.ui.money

/**
 * Stable `testTag` anchors for the cash-out flow. Tags are *state*, never copy — a caption changes with the
 * wording, a tag does not.
 */
object CashOutTags {
    // — provider world —
    const val COUNTRY_CHIPS = "cashout-countries"

    /** Prefix for per-provider tags: `cashout-provider-<providerId>`. */
    const val PROVIDER_PREFIX = "cashout-provider-"

    /** Prefix for per-destination tags. */
    const val DESTINATION_PREFIX = "cashout-dest-"

    // — the live-offer gate —
    const val RECHECK = "cashout-recheck"
    /**
     * The unavailable and offline states have separate tags, so tests can tell them apart without
     * reading the wording.
     */
    const val UNAVAILABLE = "cashout-unavailable"
    const val OFFLINE_NOTE = "cashout-offline"

    // — the live offer surface —
    const val QUOTE_GET = "cashout-quote-get"
    /**
     * The fee and rate have their own tags so each figure can be asserted apart from the received
     * amount.
     */
    const val QUOTE_FEE = "cashout-quote-fee"
    const val QUOTE_RATE = "cashout-quote-rate"

    // — verification before any commit —
    const val VERIFY = "cashout-verify"
    const val VERIFY_GATE = "cashout-verify-gate"

    // — the commit —
    const val COMMIT = "cashout-commit"
    const val AMOUNT = "cashout-amount"
}
