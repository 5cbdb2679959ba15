package org.brametia.africa.ui.claims

/**
 * Test tags for the invite screen, used by Compose UI tests.
 */
object InviteTags {
    /**
     * Renaming any value breaks UI tests that find nodes by these strings.
     */
    const val NAME = "invite-name"
    const val PHONE = "invite-kind-phone"
    const val EMAIL = "invite-kind-email"
    const val HANDLE = "invite-handle"
    const val AMOUNT = "invite-amount"
    const val SEND = "invite-send"
    const val REFUSAL = "invite-refusal"
    const val NO_TIMER = "invite-no-timer"
}
