package org.brametia.africa.ui.money

/**
 * The Money screen's test-tag surface, kept in one place instead of as copied string literals.
 */
object MoneyTags {
    const val TOTAL = "balance-total"
    const val SEND = "balance-send"
    const val RECEIVE = "balance-receive"
    const val CASH_OUT = "balance-cashout"
    const val BUY = "balance-buy"
    /**
     * Only a prefix, so it is not a complete tag by itself.
     */
    const val ROW_PREFIX = "balance-row-"
    const val UNSPENDABLE_NOTE = "balance-unspendable"
    const val SETUP_REFUSAL = "balance-setup-refusal"

    /** The bar shown when device lock-screen security isn't set up. */
    const val LOCK_REQUIRED = "balance-lock-required"

    /** The action that opens the device's security settings. */
    const val LOCK_ACTION = "balance-lock-action"

    /** Note shown on figures held while the device is offline. */
    const val OFFLINE_NOTE = "balance-offline"

    /** Shown while setup is still pending. */
    const val AWAITING_SETUP = "balance-awaiting-setup"
    /**
     * Every value here must stay distinct, since a duplicate would make two elements share one
     * tag.
     */
    const val LEDGER_SUM = "balance-ledger-sum"
    const val LEDGER_RESIDUAL = "balance-ledger-residual"
    const val LEDGER_INCOMPLETE = "balance-ledger-incomplete"
    const val LEDGER_EMPTY = "balance-ledger-empty"
}
