/*
 * Feeds reduceLedger one set of arrivals, payments, claims and sell orders, decoded from server
 * JSON. It checks the order of the entries, which entries count toward the balance, and the
 * residual left between the reported total and the counted entries.
 */
package org.brametia.africa.data.repo

import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.serialization.json.Json
import org.brametia.africa.data.remote.ClaimResponse
import org.brametia.africa.data.remote.MovementResponse
import org.brametia.africa.data.remote.OrderResponse
import org.brametia.africa.data.remote.PaymentResponse
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class LedgerTest {
    /**
     * Amounts are strings of base units at 6 decimals, so 200 here means 0.0002 of the asset.
     */
    private fun pay(id: String, sender: String, amount: Int, status: String, at: String) = Json.decodeFromString<PaymentResponse>(
        """{"id":"$id","conversation_id":"c","sender_id":"$sender","amount":"$amount","decimals":6,"status":"$status","created_at":"$at"}""")

    private fun claim(id: String, status: String, funded: Boolean) = Json.decodeFromString<ClaimResponse>(
        """{"claim_id":"$id","status":"$status","amount":"50","asset":"USDC","decimals":6,"expiry":"x","expired":false,
        "funded":$funded,"claim_link_base":"x","identifier_kind":"phone","created_at":"2025-01-03T00:00:00Z"}""")

    /**
     * A null reason is written as a bare JSON null; any other reason is quoted.
     */
    private fun sell(id: String, status: String, reason: String?) = Json.decodeFromString<OrderResponse>(
        """{"id":"$id","side":"sell","status":"$status","country":"GH","provider":"p","provider_name":"P","provider_licence":"l",
        "asset":"USDC","asset_amount":"100","currency":"GHS","local_amount":"1","market_rate":"1","provider_spread_bps":0,
        "effective_rate":"1","created_at":"2025-01-04T00:00:00Z","failure_reason":${reason?.let { "\"$it\"" }}}""")

    @Test
    fun countsOnlySettledEffectsAndLeavesTheRestAsResidual() {
        val sources = LedgerSources(
            movements = listOf(Json.decodeFromString<MovementResponse>(
                """{"id":"d","rail":"r","amount":"1000","asset":"USDC","decimals":6,"from_address":"0x1234567890abcdef","recorded_at":"2025-01-01T00:00:00Z"}""")),
            payments = listOf(pay("out", "me", 200, "confirmed", "2025-01-02T00:00:00Z"), pay("in", "bob", 70, "preparing", "2025-01-05T00:00:00Z")),
            claims = listOf(claim("open", "pending", funded = true), claim("draft", "pending", funded = false)),
            orders = listOf(sell("gone", "failed", "transfer_failed"), sell("lost", "failed", "timeout")),
        )
        // 700 is the total the ledger is checked against, in the same base units as the entries.
        val ledger = reduceLedger(sources, meId = "me", totalBaseUnits = 700, decimals = 6)

        // Entries run newest first by timestamp: payment:in (Jan 5), the two orders (Jan 4, in
        // their given order), the two claims (Jan 3), payment:out (Jan 2), then the arrival (Jan
        // 1).
        assertEquals(listOf("payment:in", "order:gone", "order:lost", "claim:open", "claim:draft", "payment:out", "arrival:d"),
            ledger.entries.map { it.id })
        // The payment still preparing, the unfunded claim and the order failed with
        // transfer_failed do not count; the order that timed out is still counted.
        assertEquals(setOf("payment:out", "arrival:d", "claim:open", "order:lost"), ledger.entries.filter { it.counts }.map { it.id }.toSet())
        // 700 - (1000 - 200 - 50 - 100)
        assertEquals(50L, ledger.residualBaseUnits)
        // The sender address is shortened to its first six and last six characters with an
        // ellipsis between them.
        assertEquals("0x1234…abcdef", ledger.entries.last().counterparty)
        // With no total known there is nothing to reconcile, so the residual is zero.
        assertEquals(0L, reduceLedger(sources, "me", null, 6).residualBaseUnits)
    }
}
