package org.brametia.africa.ui.you

/** Test tags for [TermsScreen], one per block plus the entity line. */
object TermsTags {
    /**
     * Tests look nodes up by these exact strings, so changing a value moves the lookup along with
     * it.
     */
    const val MONEY = "terms-money"
    const val RAMP = "terms-ramp"
    const val ESCROW = "terms-escrow"
    const val POINTS = "terms-points"
    const val INBOUND = "terms-inbound"
    const val MESSAGES = "terms-messages"
    const val DIAGNOSTICS = "terms-diagnostics"
    const val ACCOUNT = "terms-account"
    const val ENTITY = "terms-entity"
}
