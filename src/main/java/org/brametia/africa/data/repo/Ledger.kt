package org.brametia.africa.data.repo

import org.brametia.africa.R
import org.brametia.africa.core.isoToEpochMillis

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

/**
 * Builds the per-asset ledger from already-fetched server snapshots — pure.
 * No Android, no clock, no I/O: every input is an argument, including the
 * time→instant formatter, so this is a plain JUnit-testable function.
 *
 * Counting rules — what moves THIS asset's on-chain balance:
 *  - payment (in or out): counted once its status is on-chain
 *    (`submitted` / `confirming` / `confirmed`);
 *  - movement: confirmed address-triggered deposit — always counted;
 *  - claim out: counted when `pending` and funded, or once claimed /
 *    reclaimed;
 *  - cash-out (sell orders only): counted once sent (`sending` /
 *    `partner_confirmed` / `settled`), or when failed with a reason other
 *    than `transfer_failed`.
 *
 * The reconciled amount is the total minus the signed sum of counted entries,
 * or 0 when no total is known.
 */
fun reduceLedger(
    sources: LedgerSources,
    meId: String?,
    totalBaseUnits: Long?,
    decimals: Int,
    epochMillis: (String) -> Long = ::isoToEpochMillis,
): Ledger {
    // The descending sort is stable, so entries with equal timestamps keep this order: payments,
    // arrivals, claims, then cash-outs.
    val entries = buildList {
        for (p in sources.payments) {
            // With a null `meId`, every payment is treated as inbound.
            val outbound = meId != null && p.senderId == meId
            val counts = p.status in ON_CHAIN_PAYMENT_STATUSES
            // Without a known thread, names stay null and the entry is never a group.
            val thread = sources.counterparties[p.conversationId]
            // An amount that does not parse as a Long becomes 0, so it adds nothing to the
            // reconciled sum.
            add(
                LedgerEntry(
                    id = "payment:${p.id}",
                    kind = if (outbound) LedgerKind.PAYMENT_OUT else LedgerKind.PAYMENT_IN,
                    title = thread?.name,
                    titleRes = if (outbound) R.string.ledger_title_payment_out
                    else R.string.ledger_title_payment_in,
                    note = p.messageId?.let { sources.notes[it] },
                    settlement = p.status,
                    amountBaseUnits = p.amount.toLongOrNull() ?: 0L,
                    inbound = !outbound,
                    counts = counts,
                    decimals = p.decimals,
                    at = epochMillis(p.confirmedAt ?: p.createdAt),
                    conversationId = p.conversationId,
                    counterpartyId = thread?.counterpartyId,
                    isGroup = thread != null && thread.isGroup,
                    claimId = null,
                    orderId = null,
                    counterparty = thread?.name,
                ),
            )
        }
        // Movements are always counted and shown as confirmed, whatever their source state.
        for (m in sources.movements) {
            add(
                LedgerEntry(
                    id = "arrival:${m.id}",
                    kind = LedgerKind.ARRIVAL,
                    title = null,
                    titleRes = R.string.ledger_title_arrival,
                    note = null,
                    settlement = "confirmed",
                    amountBaseUnits = m.amount.toLongOrNull() ?: 0L,
                    inbound = true,
                    counts = true,
                    decimals = m.decimals,
                    at = epochMillis(m.occurredAt ?: m.recordedAt),
                    conversationId = null,
                    claimId = null,
                    orderId = null,
                    counterparty = truncateAddress(m.fromAddress),
                ),
            )
        }
        for (c in sources.claims) {
            // Pending claims count only when funded. Failed claims and any status outside these
            // never count.
            val counts = (c.status == "pending" && c.funded) || c.status in CLAIM_FUNDED_OUT
            add(
                LedgerEntry(
                    id = "claim:${c.claimId}",
                    kind = LedgerKind.CLAIM_OUT,
                    title = null,
                    titleRes = when (c.status) {
                        "claimed" -> R.string.ledger_title_claim_claimed
                        "reclaimed" -> R.string.ledger_title_claim_reclaimed
                        "failed" -> R.string.ledger_title_claim_failed
                        else -> R.string.ledger_title_claim_pending
                    },
                    note = null,
                    settlement = c.status,
                    amountBaseUnits = c.amount.toLongOrNull() ?: 0L,
                    inbound = false,
                    counts = counts,
                    decimals = c.decimals,
                    at = epochMillis(c.createdAt),
                    conversationId = null,
                    // Claim cancel is pending-only, so eligibility keys off status alone.
                    claimId = c.claimId.takeIf { c.status == "pending" },
                    orderId = null,
                ),
            )
        }
        // Buy orders are dropped. Cash-out entries take the function's `decimals`, not a per-order
        // value. A failed order counts only with a non-null reason other than `transfer_failed`.
        for (o in sources.orders.filter { it.side == "sell" }) {
            add(
                LedgerEntry(
                    id = "order:${o.id}",
                    kind = LedgerKind.CASH_OUT,
                    title = null,
                    titleRes = when (o.status) {
                        "settled" -> R.string.ledger_title_cashout_settled
                        "failed" -> R.string.ledger_title_cashout_failed
                        else -> R.string.ledger_title_cashout_other
                    },
                    note = null,
                    settlement = o.status,
                    amountBaseUnits = o.assetAmount.toLongOrNull() ?: 0L,
                    inbound = false,
                    counts = o.status in ORDER_SENT ||
                        (o.status == "failed" &&
                            o.failureReason != null && o.failureReason != "transfer_failed"),
                    decimals = decimals,
                    at = epochMillis(o.settledAt ?: o.createdAt),
                    conversationId = null,
                    claimId = null,
                    orderId = o.id,
                    reference = o.reference,
                    localAmount = o.localAmount,
                    localCurrency = o.currency,
                    providerName = o.providerName,
                ),
            )
        }
    }
        .sortedByDescending { it.at }

    // The reconciled amount is the total minus the signed sum of counted entries only; uncounted
    // entries never affect it. For example, a total of 1000 with counted entries summing to 600
    // gives 400. An unknown total yields 0, not null, so 0 alone does not mean everything
    // reconciled.
    return Ledger(
        entries = entries,
        totalBaseUnits = totalBaseUnits,
        decimals = decimals,
        residualBaseUnits = totalBaseUnits
            ?.let { it - entries.filter { entry -> entry.counts }.sumOf { entry -> entry.signedBaseUnits } }
            ?: 0,
        complete = sources.complete,
    )
}

private val ON_CHAIN_PAYMENT_STATUSES = setOf("submitted", "confirming", "confirmed")
/**
 * `pending` is left out because it also needs the funded check above.
 */
private val CLAIM_FUNDED_OUT = setOf("claimed", "reclaimed")
/**
 * `failed` is left out because it depends on the failure reason.
 */
private val ORDER_SENT = setOf("sending", "partner_confirmed", "settled")

/** A movement's origin address, truncated for the breakdown copy. */
fun truncateAddress(address: String): String =
    if (address.length <= 14) address else "${address.take(6)}…${address.takeLast(6)}"
