package org.brametia.africa.ui.points

/**
 * Stable `testTag` values for the "Invite a friend" surface. Mirrors [PointsTags]; an
 * instrumented test asserts the rendered hero/teaser via these tags, so they change here and
 * only here.
 */
object InviteFriendTags {
    /**
     * The share action; every value here starts with "invite-", unlike the "points-" tags, so a
     * lookup by tag never matches both screens.
     */
    const val SHARE = "invite-share"

    /** The "people joined with your code" count. */
    const val JOINED = "invite-joined"

    /** A joined, qualifying referral. */
    const val QUALIFIED = "invite-qualified"

    /** Rate teaser: what a qualifying invite is worth. */
    const val POINTS = "invite-points"

    /** Rate teaser: the reward rate. */
    const val RATE = "invite-rate"

    /** Rate teaser: the cap on paid invites. */
    const val CAP = "invite-cap"

    /** Rate teaser: the Send Money condition of the reward. */
    const val SEND = "invite-send-money"

    /** The card shown when the invite surface is unavailable. */
    const val UNAVAILABLE = "invite-unavailable"
}
