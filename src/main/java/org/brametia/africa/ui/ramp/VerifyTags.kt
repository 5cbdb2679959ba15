package org.brametia.africa.ui.ramp

// test tags for the verify screen.
object VerifyTags {
    /**
     * Tests find nodes by these exact strings, so changing a value breaks them.
     */
    const val HEAD = "verify-head"
    const val STEPS = "verify-steps"
    const val LICENCE = "verify-licence"
    const val CONTINUE = "verify-continue"
    const val PENDING = "verify-pending"
    const val RECHECK = "verify-recheck"
}
