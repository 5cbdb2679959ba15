package org.brametia.africa.ui.ramp

/** Fixed `testTag`s for the status screen, so a test reads the screen
 *  without matching on wording. */
object BuyStatusTags {
    /**
     * Each value should stay unique on the screen, or a test lookup by tag matches several nodes.
     */
    const val HEAD = "buystatus-head"
    const val STATUS = "buystatus-status"
    const val REFERENCE = "buystatus-reference"
    const val AMOUNT = "buystatus-amount"
    const val CARRY_ON = "buystatus-carryon"
    const val PANEL = "buystatus-panel"
    const val RETRY = "buystatus-retry"
    const val BALANCE = "buystatus-balance"
    const val MISSING = "buystatus-missing"
}
