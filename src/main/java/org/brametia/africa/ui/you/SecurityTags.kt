package org.brametia.africa.ui.you

/** Tags for the elements of the security panel. */
object SecurityTags {
    /**
     * Each value must stay distinct, since the tag alone tells these panel elements apart.
     */
    const val HEADLINE = "security-headline"
    const val FACTS = "security-facts"
    const val BLOCKED = "security-blocked"
    const val REPORT = "security-report"
    const val LOSS = "security-loss"
    const val RECOVERY = "security-recovery"
    const val ONE_ACCOUNT = "security-one-account"
}
