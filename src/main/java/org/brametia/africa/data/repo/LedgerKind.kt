package org.brametia.africa.data.repo

/**
 * An entry's sign comes from inbound and counts, not its kind.
 */
enum class LedgerKind {
    PAYMENT_IN,   // money received
    PAYMENT_OUT,  // money sent
    ARRIVAL,
    CLAIM_OUT,
    CASH_OUT,
}
