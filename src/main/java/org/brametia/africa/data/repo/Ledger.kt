package org.brametia.africa.data.repo

/**
 * The settlement ledger: its entries, the expected total in base units at [decimals], the
 * residual that could not be attributed, and whether the entries are complete.
 */
data class Ledger(
    val entries: List<LedgerEntry> = emptyList(),
    /** Expected total in base units at [decimals]; null when none is known. */
    val totalBaseUnits: Long? = null,
    /** Decimal places the base units are counted at. */
    val decimals: Int = 6,
    /** Base units the reconciliation could not attribute. */
    val residualBaseUnits: Long = 0L,
    /** Whether all entries feeding the ledger are in hand. */
    val complete: Boolean = true,
) {
    /** Sum of the counted entries' signed base-unit effect. */
    val sumBaseUnits: Long get() = entries.filter { it.counts }.sumOf { it.signedBaseUnits }
}
