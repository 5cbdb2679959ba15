package org.brametia.africa.ui.money

/**
 * Stable `testTag`s for the on-screen regions of Movement detail, kept in one place.
 */
object MovementTags {
    /** The create-time fact fields. */
    const val AMOUNT = "movement-amount"
    /**
     * Tags are matched as plain strings, so editing a value silently breaks any lookup that uses
     * the old text.
     */
    const val FEE = "movement-fee"
    const val REFERENCE = "movement-reference"

    /** The live fields. */
    const val STATE = "movement-state"
    const val TAKE_BACK = "movement-take-back"

    /** Presence/absence probes for the contextual pieces. */
    const val OPEN_CHAT = "movement-open-chat"
    const val FOLLOW = "movement-follow"
    const val MISSING = "movement-missing"
}
