package org.brametia.africa.data.repo

import org.brametia.africa.core.Outcome
import org.brametia.africa.data.local.CONVERSATION_GROUP
import org.brametia.africa.data.local.MessageStore
import org.brametia.africa.data.remote.AfricaApi

/**
 * Gathers payments, money movements, claims and ramp orders plus local
 * conversation context, then reduces them into one [Ledger]. Degrades
 * piecewise — if one request fails the others are still used, it contributes
 * an empty list, and the sources are marked incomplete.
 *
 * [meId] supplies the signed-in principal lazily: it is called only at the
 * end of [load].
 */
class LedgerRepository(
    private val api: AfricaApi,
    private val store: MessageStore,
    private val meId: () -> String?,
) {
    suspend fun load(
        totalBaseUnits: Long?,
        decimals: Int,
        limit: Int = 50,
    ): Ledger {
        var complete = true
        // Any non-Ok outcome clears the shared complete flag and yields the fallback, so one
        // failed request marks the whole ledger incomplete while reduction still proceeds.
        fun <T> or(o: Outcome<T>, fallback: T): T =
            if (o is Outcome.Ok) o.value else { complete = false; fallback }

        // The four requests run one after another, not concurrently, and each failure is isolated
        // by its own empty fallback.
        val payments = or(attempt { api.payments(limit) }, emptyList())
        val movements = or(attempt { api.movements(limit) }, emptyList())
        val claims = or(attempt { api.claims(limit) }, emptyList())
        val orders = or(attempt { api.rampOrders(limit) }, emptyList())

        // Memo text for payments, from the locally cached message bodies.
        // No network; blank or missing bodies are skipped.
        val memos = payments.mapNotNull { p ->
            val mid = p.messageId ?: return@mapNotNull null
            val body = store.message(mid)?.body
            if (body.isNullOrBlank()) null else mid to body
        }.toMap()

        // Counterparty names from the locally cached conversation list.
        val conversations = store.conversations()
            .mapNotNull { c ->
                val name = c.counterpartyName ?: c.title ?: return@mapNotNull null
                // counterpartyName wins over title, and entries with neither are dropped. Only a
                // kind of exactly "group" counts as a group.
                c.id to ConversationBrief(name, c.counterpartyId, c.kind == CONVERSATION_GROUP)
            }
            .toMap()

        return reduceLedger(
            LedgerSources(movements, payments, claims, orders, memos, conversations, complete),
            meId = meId(),
            totalBaseUnits = totalBaseUnits,
            decimals = decimals,
        )
    }
}
