package org.brametia.africa.ui.ramp

/** Fixed `testTag`s for the instruction, so the test can read it without
 *  matching on wording. */
object BuyRailTags {
    /**
     * Tests find nodes by these exact values, so renaming one breaks the tests that read it.
     */
    const val AMOUNT = "buyrail-amount"
    const val HINT = "buyrail-hint"
    const val MISSING = "buyrail-missing"
    const val PAID = "buyrail-paid"
    const val LICENCE = "buyrail-licence"
    const val STEPS = "buyrail-steps"

    /** Prefix for the tag of each displayed line. */
    const val LINE_PREFIX = "buyrail-line-"
}
