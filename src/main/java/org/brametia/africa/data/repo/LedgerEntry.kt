package org.brametia.africa.data.repo

/** One line of the ledger. */
data class LedgerEntry(
    val id: String,
    val kind: LedgerKind,
    /** The headline the row carries. */
    val title: String?,
    /** String resource for the row's title. */
    val titleRes: Int,
    val note: String?,
    val settlement: String?,
    /** The amount in base units at [decimals]. */
    val amountBaseUnits: Long,
    /** Direction of the amount: true when received. Meaningful only where [counts]. */
    val inbound: Boolean,
    /** Whether the amount moves the reconciled total. */
    val counts: Boolean,
    val decimals: Int,
    val at: Long,
    val conversationId: String?,
    val counterpartyId: String? = null,
    val isGroup: Boolean = false,
    val claimId: String?,
    val orderId: String?,
    /** Conversation-presented reference context. */
    val reference: String? = null,
    /** Conversation-presented counterparty/recipient label. */
    val counterparty: String? = null,
    /** Business-presented amount context, e.g. "$500.00". */
    val localAmount: String? = null,
    /** Currency the original amount was presented in. */
    val localCurrency: String? = null,
    /** Service/settlement label presented by conversation or business. */
    val providerName: String? = null,
) {
    /** Signed effect on the reconciled total: received amounts add, sent amounts subtract, and
     *  entries that don't [counts] contribute nothing. */
    val signedBaseUnits: Long get() =
        if (!counts) 0L else if (inbound) amountBaseUnits else -amountBaseUnits
}
