package org.brametia.africa.ui.points

/**
 * Stable `testTag` values for the Points screen, centralized so an instrumented test asserts
 * against these tags.
 */
object PointsTags {
    /**
     * The root scope for the whole screen. Other tags here are matched as plain strings, so a
     * rename must happen here.
     */
    const val SCREEN = "points-screen"
    const val BALANCE = "points-balance"

    const val PENDING = "points-pending"
    const val DISCLAIMER = "points-disclaimer"
    const val ZERO = "points-zero"

    // Invite a friend: one root scope for the whole surface.
    const val INVITE = "points-invite"

    // Send points for airtime: the redemption surface.
    const val REDEEM = "points-redeem"

    // The reconciliation line.
    const val RECONCILIATION = "points-reconciliation"

    // Per-row scopes: the spend amount and the earn row states.
    const val SPENT_AMOUNT = "points-spent-amount"
    /**
     * Row-state tags carry no row id, so every row in the same state shares one tag.
     */
    const val EARN_CREDITED = "points-earn-credited"
    const val EARN_HELD = "points-earn-held"
    const val EARN_GONE = "points-earn-gone"

    const val EARNED = "points-earned"
    const val SPENT = "points-spent"
    const val RATE_CARD = "points-rate-card"

    /** The rate-card row scope for a rule (`points-rate-<rule>`). */
    fun rate(rule: String): String = "points-rate-$rule"

    /**
     * The chevron-row convention: an expandable row scopes its toggle as `<parent>-chevron`.
     */
    fun chevron(tag: String): String = "$tag-chevron"
}
