package org.brametia.africa.ui.chat

/** Stable test tags for bubbles, their status and retry affordances. */
object BubbleTags {
    const val BUBBLE = "bubble"
    /**
     * A prefix, not a whole tag: a value follows the colon.
     */
    const val STATUS_PREFIX = "status:"
    const val RETRY = "retry"
    const val PAYMENT = "payment-line"
    const val TIME = "time"
    const val SETTLEMENT_PREFIX = "settlement:"
    const val UNSUPPORTED = "unsupported-message"
}
