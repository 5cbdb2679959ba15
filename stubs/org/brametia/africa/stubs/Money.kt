// The replacement server's money side: accounts, balances, payments, claims, the ramp and points.
package org.brametia.africa.stubs

import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.temporal.IsoFields
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import okhttp3.mockwebserver.MockResponse
import org.brametia.africa.chain.ClaimKey
import org.brametia.africa.chain.Keys

internal class Pay(val id: String, val conv: String, val from: String, val to: String, val amount: Long,
                   val note: String?, val cmid: String, val at: Instant) {
    var status = "preparing"
    var confirmedAt: Instant? = null
    var msgId: String? = null
    var op: Op? = null
}

internal class Claim(val id: String, val from: String, val handle: String, val amount: Long, val at: Instant) {
    var status = "preparing"
    var op: Op? = null
    val expiry: Instant = at.plus(Duration.ofDays(14))
}

internal class Country(val code: String, val name: String, val currency: String, val symbol: String, val dial: String,
                       val rate: String, val rail: String, val railType: String)

internal class Provider(val id: String, val name: String, val bps: Int, val licence: String)

internal class Order(val id: String, val user: String, val side: String, val cid: String, val co: Country, val pr: Provider,
                     val usd: BigDecimal, val destination: String?, val at: Instant) {
    var status = if (side == "buy") "pending" else "preparing"
    val reference = "RF" + (100000 + rnd.nextInt(900000))
    var settledAt: Instant? = null
    var op: Op? = null
    var instructions: JsonObject? = null
    val effective: BigDecimal = BigDecimal(co.rate).multiply(BigDecimal.ONE + (if (side == "buy") 1 else -1).toBigDecimal()
        .multiply(BigDecimal(pr.bps)).divide(BigDecimal(10000))).setScale(4, RoundingMode.HALF_UP)
    val local: BigDecimal = usd.multiply(effective).setScale(2, RoundingMode.HALF_UP)
}

internal class Bundle(val country: String, val op: String, val opName: String, val code: String, val name: String, val points: Int)

internal class Earned(val id: String, val user: String, val rule: String, val amount: Int, var status: String,
                      val matures: Instant?, val at: Instant)

internal class Redemption(val id: String, val user: String, val cid: String, val b: Bundle, val msisdn: String, val at: Instant) {
    var status = "pending"
    var deliveredAt: Instant? = null
}

internal class Money(private val s: State) {
    val invites = HashMap<String, String>()
    val payments = mutableListOf<Pay>()
    private val claims = LinkedHashMap<String, Claim>()
    private val orders = mutableListOf<Order>()
    private val movements = mutableListOf<JsonObject>()
    private val earned = mutableListOf<Earned>()
    private val spent = mutableListOf<JsonObject>()
    private val redemptions = mutableListOf<Redemption>()
    private val diagnostics = LinkedHashMap<String, JsonObject>()

    fun Call.moneyRoute(): MockResponse? = when {
        on("GET account") -> ok(account(me))
        on("POST account/provision") -> provision()
        on("POST account/provision/submit") -> submit("provision")
        on("GET balance") -> { active(me, "no_account"); ok(obj("asset" to ASSET, "decimals" to DECIMALS,
            "total" to me.balance.toString(), "spendable" to me.balance.toString())) }
        on("GET balance/movements") -> ok(JsonArray(movements.filter { it["user"] == js(me.id) }.reversed()
            .take(limit(50)).map { JsonObject(it - "user") }))
        on("GET payments") -> ok(JsonArray(payments.filter { it.from == me.id || it.to == me.id }.reversed().take(limit(50)).map(::payJson)))
        on("GET payments/*") -> ok(payJson(payments.firstOrNull { it.id == p[0] && (it.from == me.id || it.to == me.id) }
            ?: fail(404, "payment_not_found")))
        on("POST payments/prepare") -> preparePayment()
        on("POST payments/submit") -> submit("payment")
        on("POST claims/prepare") -> prepareClaim()
        on("POST claims/submit") -> submit("claim")
        on("POST claims/claim/submit") -> submit("collect")
        on("POST claims/reclaim/submit") -> submit("reclaim")
        on("POST claims/*/claim") -> collect()
        on("POST claims/*/reclaim") -> reclaim()
        on("GET claims") -> ok(JsonArray(claims.values.filter { it.from == me.id }.reversed().take(limit(50)).map(::claimJson)))
        on("GET claims/*") -> ok(claimJson(claims[p[0]] ?: fail(404, "claim_not_found")))
        on("GET ramp/countries") -> ok(JsonArray(COUNTRIES.map(::countryJson)))
        on("GET ramp/providers") -> ok(JsonArray(providers(country(q("country"))).map {
            obj("id" to it.id, "name" to it.name, "provider_spread_bps" to it.bps, "licence" to it.licence,
                "tag" to if (it.bps == 150) "lowest_fee" else null)
        }))
        on("GET ramp/quote") -> quote()
        on("GET ramp/kyc") -> { val usd = usd(q("amount")); ok(kycJson(me, usd)) }
        on("POST ramp/orders") -> createBuy()
        on("GET ramp/orders") -> ok(JsonArray(orders.filter { it.user == me.id }.reversed().take(limit(50)).map(::orderJson)))
        on("GET ramp/orders/*") -> ok(orderJson(order(p[0])))
        on("POST ramp/orders/*/sync") -> ok(orderJson(advance(order(p[0]))))
        on("POST ramp/sell/prepare") -> prepareSell()
        on("POST ramp/sell/submit") -> submit("sell")
        on("GET points") -> points()
        on("GET points/referrals") -> referrals()
        on("GET points/airtime/operators") -> ok(JsonArray(BUNDLES.filter { it.country == q("country")?.uppercase() }
            .distinctBy { it.op }.map { obj("id" to it.op, "name" to it.opName) }))
        on("GET points/airtime/bundles") -> ok(JsonArray(BUNDLES.filter {
            it.country == q("country")?.uppercase() && (q("operator") == null || it.op == q("operator"))
        }.map { obj("code" to it.code, "name" to it.name, "operator" to it.op, "operator_name" to it.opName, "points" to it.points) }))
        on("GET points/redemptions") -> ok(JsonArray(redemptions.filter { it.user == me.id }.reversed().take(limit(50)).map(::redemptionJson)))
        on("POST points/redemptions") -> redeem()
        on("POST points/redemptions/*/sync") -> ok(redemptionJson(
            (redemptions.firstOrNull { it.id == p[0] && it.user == me.id } ?: fail(404, "redemption_not_found")).also {
                if (it.status == "pending") { it.status = "delivered"; it.deliveredAt = now() }
            }))
        on("POST diagnostics/report") -> {
            val id = need("client_report_id")
            if (need("kind") !in setOf("transport", "crash", "payment", "exit")) fail(422, "invalid_kind")
            diagnostics.getOrPut(id) { JsonObject(body + ("user" to js(me.id))) }
            done()
        }
        else -> null
    }

    // ---- accounts and balance

    private fun active(u: User, code: String = "account_not_provisioned") { if (!u.active) fail(if (code == "no_account") 404 else 409, code) }

    private fun account(u: User): JsonObject {
        if (!u.active) fail(404, "account_not_provisioned")
        return obj("address" to u.address, "tron_address" to tronAddress(u.address!!), "can_send" to true)
    }

    private fun Call.provision(): MockResponse {
        val pub = hexBytes(need("device_pubkey"))?.takeIf { it.size == 64 || it.size == 65 } ?: fail(422, "invalid_pubkey")
        if (me.active) fail(409, "already_provisioned")
        val u = me
        val address = Keys.evmAddress(pub)
        val op = newOp(u, "provision") {
            u.address = address
            u.active = true
            account(u)
        }
        return ok(obj("address" to address, "tron_address" to tronAddress(address), "op_id" to op.id, "signing_payload" to op.payload))
    }

    fun deposit(u: User, amount: Long, rail: String, from: String) {
        u.balance += amount
        movements += obj("id" to s.newId("mv"), "rail" to rail, "amount" to amount.toString(), "asset" to ASSET,
            "decimals" to DECIMALS, "from_address" to from, "occurred_at" to now(), "recorded_at" to now(), "user" to u.id)
    }

    private fun debit(u: User, amount: Long) {
        if (u.balance < amount) fail(409, "insufficient_balance")
        u.balance -= amount
    }

    private fun baseUnits(v: String) = v.toLongOrNull()?.takeIf { it > 0 } ?: fail(422, "invalid_amount")

    // ---- two-phase operations: prepare hands out op_id and a 32-byte payload, submit runs the op once

    private fun newOp(u: User, kind: String, run: () -> JsonElement): Op {
        val id = s.newId("op")
        val op = Op(id, u.id, kind, "0x" + sha256("$kind:$id:${u.id}".toByteArray()).joinToString("") { "%02x".format(it) }, run)
        s.ops[id] = op
        return op
    }

    private fun Call.submit(kind: String): MockResponse {
        val id = need("op_id")
        if (!SIGNATURE.matches(need("signature"))) fail(422, "invalid_signature")
        val op = s.ops[id]?.takeIf { it.user == me.id && it.kind == kind } ?: fail(404, "unknown_op")
        return ok(op.result ?: op.run().also { op.result = it })
    }

    private fun prepared(key: String, value: JsonObject, op: Op?) =
        ok(obj(key to value, "op_id" to op?.takeIf { it.result == null }?.id, "signing_payload" to op?.takeIf { it.result == null }?.payload))

    // ---- payments

    private fun payJson(p: Pay) = obj(
        "id" to p.id, "conversation_id" to p.conv, "message_id" to p.msgId, "sender_id" to p.from, "amount" to p.amount.toString(),
        "decimals" to DECIMALS, "status" to p.status, "created_at" to p.at, "confirmed_at" to p.confirmedAt,
    )

    private fun Call.preparePayment(): MockResponse {
        val c = s.conv(need("conversation_id"), me)
        val cmid = need("client_message_id")
        payments.firstOrNull { it.from == me.id && it.cmid == cmid }?.let { return prepared("payment", payJson(it), it.op) }
        val amount = baseUnits(need("amount"))
        val to = opt("to_user_id")?.also { if (it !in c.members || it == me.id) fail(422, "invalid_recipient") }
            ?: c.members.singleOrNull { it != me.id }?.takeIf { c.kind == "direct" } ?: fail(422, "recipient_required")
        active(me)
        if (s.blocked(to, me.id)) fail(403, "blocked")
        if (me.balance < amount) fail(409, "insufficient_balance")
        val pay = Pay(s.newId("pay"), c.id, me.id, to, amount, opt("note")?.takeIf { it.isNotBlank() }, cmid, now())
        val u = me
        pay.op = newOp(u, "payment") {
            debit(u, amount)
            s.user(to).balance += amount
            pay.status = "confirmed"
            pay.confirmedAt = now()
            val first = payments.none { it !== pay && it.status == "confirmed" && setOf(it.from, it.to) == setOf(u.id, to) }
            val m = s.post(c, u.id, cmid, "payment", pay.note, obj("amount" to amount.toString(), "decimals" to DECIMALS,
                "settlement" to pay.status, "payment_id" to pay.id))
            pay.msgId = m.id
            if (first) { earn(u, "counterparty"); earn(s.user(to), "counterparty") }
            sent(u)
            obj("payment" to payJson(pay), "message" to s.msgJson(m))
        }
        payments += pay
        return prepared("payment", payJson(pay), pay.op)
    }

    // ---- claims: money sent to a phone number, collected by whoever holds the claim secret

    private fun claimJson(c: Claim) = obj(
        "claim_id" to c.id, "status" to c.status, "amount" to c.amount.toString(), "asset" to ASSET, "decimals" to DECIMALS,
        "expiry" to c.expiry, "expired" to (c.expiry < now()), "funded" to (c.status != "preparing"),
        "claim_link_base" to s.base.trimEnd('/'), "identifier_kind" to if ('@' in c.handle) "email" else "phone",
        "created_at" to c.at, "sender_name" to s.users[c.from]?.name, "escrow" to ESCROW,
    )

    private fun Call.prepareClaim(): MockResponse {
        val raw = need("handle").trim()
        val handle = if ('@' in raw) raw.lowercase() else phoneOf(raw) ?: fail(422, "invalid_handle")
        val key = need("claim_key").takeIf { it.startsWith("0x") && hexBytes(it)?.size == 20 } ?: fail(422, "invalid_claim_key")
        val amount = baseUnits(need("amount"))
        val id = ClaimKey.claimIdFor(key)
        claims[id]?.let { return if (it.from == me.id) prepared("claim", claimJson(it), it.op) else fail(409, "claim_exists") }
        active(me)
        if (me.balance < amount) fail(409, "insufficient_balance")
        val c = Claim(id, me.id, handle, amount, now())
        val u = me
        c.op = newOp(u, "claim") {
            debit(u, amount)
            sent(u)
            c.status = "pending"
            if (s.byPhone[handle]?.joined != true) invites.putIfAbsent(handle, u.id)
            claimJson(c)
        }
        claims[id] = c
        return prepared("claim", claimJson(c), c.op)
    }

    private fun open(id: String): Claim {
        val c = claims[id] ?: fail(404, "claim_not_found")
        if (c.status != "pending") fail(409, "claim_not_claimable")
        return c
    }

    private fun Call.collect(): MockResponse {
        val c = open(p[0])
        if (!SIGNATURE.matches(need("claim_signature"))) fail(422, "invalid_signature")
        if (c.expiry < now()) fail(409, "claim_expired")
        active(me)
        val u = me
        return prepared("claim", claimJson(c), newOp(u, "collect") {
            open(c.id).status = "claimed"
            deposit(u, c.amount, "claim", ESCROW)
            claimJson(c)
        })
    }

    private fun Call.reclaim(): MockResponse {
        val c = open(p[0])
        if (c.from != me.id) fail(403, "not_sender")
        val u = me
        return prepared("claim", claimJson(c), newOp(u, "reclaim") {
            open(c.id).status = "reclaimed"
            deposit(u, c.amount, "reclaim", ESCROW)
            claimJson(c)
        })
    }

    // ---- ramp: cash in (buy) and cash out (sell) through a partner

    private fun country(code: String?) = COUNTRIES.firstOrNull { it.code == code?.uppercase() } ?: fail(404, "country_not_served")
    private fun providers(co: Country) = PROVIDERS.map { (id, name, bps) -> Provider(id, name, bps, "Licensed payment service provider (${co.name})") }
    private fun provider(co: Country, id: String?) =
        providers(co).let { l -> if (id == null) l.first() else l.firstOrNull { it.id == id } ?: fail(404, "provider_unavailable") }

    private fun usd(v: String?): BigDecimal = v?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 && it.scale() <= 6 }
        ?.setScale(2, RoundingMode.UP) ?: fail(422, "invalid_amount")

    private fun order(id: String) = orders.firstOrNull { it.id == id } ?: fail(404, "order_not_found")

    private fun countryJson(c: Country) = obj(
        "code" to c.code, "name" to c.name, "currency" to c.currency, "symbol" to c.symbol, "dial_code" to c.dial, "decimals" to 2,
        "lead_rail" to c.rail, "licence" to "Licensed payment service providers",
        "licence_note" to "Cash moves through licensed partners in ${c.name}; this app never holds your local money.",
        "pay_in_methods" to listOf(obj("id" to c.railType, "name" to c.rail, "lead" to true), obj("id" to "bank", "name" to "Bank transfer")),
        "pay_out_destinations" to listOf(obj("id" to "mobile_money", "name" to "Mobile money", "detail" to "Your number", "lead" to true)),
        "cash_in_gap" to "Usually under 10 minutes", "assets" to listOf(ASSET), "providers" to PROVIDERS.map { it.first },
    )

    private fun Call.quote(): MockResponse {
        val side = q("side")?.takeIf { it == "buy" || it == "sell" } ?: fail(422, "invalid_side")
        if ((q("amount_in") ?: "usd") != "usd") fail(422, "unsupported_amount_in")
        val co = country(q("country"))
        val o = Order("", me.id, side, "", co, provider(co, q("provider")), usd(q("amount")), null, now())
        return ok(obj(
            "quote_id" to s.newId("q"), "country" to co.code, "side" to side, "provider" to o.pr.id, "provider_name" to o.pr.name,
            "provider_licence" to o.pr.licence, "asset" to ASSET, "currency" to co.currency, "market_rate" to co.rate,
            "provider_spread_bps" to o.pr.bps, "effective_rate" to o.effective.toPlainString(), "usd_amount" to o.usd.toPlainString(),
            "local_amount" to o.local.toPlainString(), "expires_at" to now().plus(Duration.ofMinutes(10)),
        ))
    }

    private fun widget(u: User) = "${s.base}kyc/${u.kycToken}"
    private fun verified(u: User, usd: BigDecimal) = u.kyc || usd <= KYC_FREE_USD

    private fun kycJson(u: User, usd: BigDecimal) = obj("status" to if (verified(u, usd)) "verified" else "unverified",
        "tier" to if (u.kyc) "full" else "basic", "widget_url" to widget(u))

    /** The partner's verification page: opening it verifies the user, then it hands back to the app. */
    fun kycWidget(token: String?): MockResponse {
        val u = s.users.values.firstOrNull { it.kycToken == token } ?: fail(404, "not_found")
        u.kyc = true
        return MockResponse().setHeader("Content-Type", "text/html").setBody("<html><head><meta http-equiv=\"refresh\" " +
            "content=\"0; url=africaapp://ramp\"></head><body><h1>Verified</h1></body></html>")
    }

    /** The caller's order with this client_order_id, or a new one (true) once the checks pass. */
    private fun Call.startOrder(side: String): Pair<Order, Boolean> {
        val cid = need("client_order_id")
        orders.firstOrNull { it.user == me.id && it.cid == cid }?.let { return it to false }
        if ((opt("amount_in") ?: "usd") != "usd") fail(422, "unsupported_amount_in")
        val co = country(need("country"))
        val o = Order(s.newId("ord"), me.id, side, cid, co, provider(co, opt("provider")), usd(need("amount")), opt("destination"), now())
        active(me)
        if (!verified(me, o.usd)) throw Fail(403, obj("code" to "verification_required", "widget_url" to widget(me)))
        if (side == "sell" && me.balance < o.base()) fail(409, "insufficient_balance")
        orders += o
        return o to true
    }

    private fun Call.createBuy(): MockResponse {
        val (o, new) = startOrder("buy")
        if (new) o.instructions = instructions(o)
        return ok(obj("order" to orderJson(o), "deposit_instructions" to o.instructions))
    }

    private fun Call.prepareSell(): MockResponse {
        val (o, new) = startOrder("sell")
        val u = me
        if (new) o.op = newOp(u, "sell") {
            debit(u, o.base())
            o.status = "sending"
            orderJson(o)
        }
        return prepared("order", orderJson(o), o.op)
    }

    private fun Order.base() = usd.movePointRight(DECIMALS).toLong()

    private fun instructions(o: Order): JsonObject {
        val steps = listOf("Send ${o.co.symbol}${o.local.toPlainString()} to ${o.pr.name}.", "Use the reference ${o.reference}.",
            "Come back here; the money arrives once ${o.pr.name} confirms.")
        return JsonObject(when (o.co.railType) {
            "paybill" -> obj("type" to "paybill", "label" to "Pay bill", "paybill" to "400200", "account" to o.reference, "steps" to steps)
            "bank_transfer" -> obj("type" to "bank_transfer", "label" to "Bank transfer", "account_number" to "0123456789",
                "bank" to "Savanna Trust Bank", "account_name" to "${o.pr.name} Collections", "reference" to o.reference, "steps" to steps)
            else -> obj("type" to "momo_prompt", "label" to "Mobile money", "merchant_code" to "551177", "ussd" to "*170#",
                "reference" to o.reference, "steps" to steps)
        } + ("note" to js("Pay the exact amount; the quote holds for 30 minutes.")))
    }

    /** One step on: pending or sending -> partner_confirmed -> settled. A settled buy credits the user. */
    private fun advance(o: Order): Order {
        when (o.status) {
            "pending", "sending" -> o.status = "partner_confirmed"
            "partner_confirmed" -> {
                o.status = "settled"
                o.settledAt = now()
                if (o.side == "buy") {
                    val u = s.user(o.user)
                    deposit(u, o.base(), o.co.rail, PARTNER)
                    earn(u, "onramp")
                }
            }
        }
        return o
    }

    private fun orderJson(o: Order) = obj(
        "id" to o.id, "side" to o.side, "status" to o.status, "country" to o.co.code, "provider" to o.pr.id,
        "provider_name" to o.pr.name, "provider_licence" to o.pr.licence, "reference" to o.reference, "asset" to ASSET,
        "asset_amount" to o.base().toString(), "currency" to o.co.currency, "local_amount" to o.local.toPlainString(),
        "market_rate" to o.co.rate, "provider_spread_bps" to o.pr.bps, "effective_rate" to o.effective.toPlainString(),
        "destination" to o.destination, "created_at" to o.at, "settled_at" to o.settledAt,
    )

    // ---- points

    private fun earn(u: User, rule: String, status: String = "credited", matures: Instant? = null) {
        earned += Earned(s.newId("pt"), u.id, rule, RATES.getValue(rule), status, matures, now())
    }

    /** Money sent: the week's streak (once a week) and the sender's referral. */
    private fun sent(u: User) {
        val week = LocalDate.now(ZoneOffset.UTC).let { "${it.get(IsoFields.WEEK_BASED_YEAR)}-${it.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)}" }
        if (u.streakDay != week) { u.streakDay = week; earn(u, "streak") }
        qualify(u)
    }

    /** A referred user counts once they have joined and sent money; the referrer's points are held for a while. */
    private fun qualify(u: User) {
        val ref = s.users[u.referrer ?: return] ?: return
        if (u.qualified) return
        u.qualified = true
        if (s.users.values.count { it.referrer == ref.id && it.qualified } <= REFERRAL_CAP) earn(ref, "referral", "escrowed", now().plus(Duration.ofDays(14)))
    }

    private fun mine(u: User): List<Earned> = earned.filter { it.user == u.id }.onEach {
        if (it.status == "escrowed" && it.matures!! <= now()) it.status = "credited"
    }

    private fun balance(u: User) = mine(u).filter { it.status == "credited" }.sumOf { it.amount } +
        spent.filter { it["user"] == js(u.id) }.sumOf { it["amount"].toString().toInt() }

    private fun Call.points(): MockResponse {
        val l = mine(me)
        return ok(obj(
            "balance" to balance(me), "pending" to l.filter { it.status == "escrowed" }.sumOf { it.amount },
            "earned" to l.reversed().take(limit(100)).map {
                obj("id" to it.id, "rule" to it.rule, "rate" to RATES[it.rule], "amount" to it.amount, "status" to it.status,
                    "matures_at" to it.matures, "created_at" to it.at)
            },
            "spent" to spent.filter { it["user"] == js(me.id) }.reversed().take(limit(100)).map { JsonObject(it - "user") },
            "rate_card" to RATES.map { (rule, rate) -> obj("rule" to rule, "rate" to rate) },
        ))
    }

    private fun Call.referrals(): MockResponse {
        val refs = s.users.values.filter { it.referrer == me.id }
        val l = mine(me).filter { it.rule == "referral" }
        return ok(obj("rate" to RATES["referral"], "joined" to refs.count { it.joined }, "qualified" to refs.count { it.qualified },
            "points" to l.filter { it.status == "credited" }.sumOf { it.amount },
            "points_held" to l.filter { it.status == "escrowed" }.sumOf { it.amount }, "capped" to (refs.count { it.qualified } >= REFERRAL_CAP)))
    }

    private fun redemptionJson(r: Redemption) = obj(
        "id" to r.id, "status" to r.status, "country" to r.b.country, "operator" to r.b.op, "operator_name" to r.b.opName,
        "bundle" to r.b.code, "bundle_name" to r.b.name, "points" to r.b.points, "msisdn_suffix" to r.msisdn.takeLast(4),
        "delivered_at" to r.deliveredAt, "created_at" to r.at,
    )

    private fun Call.redeem(): MockResponse {
        val cid = need("client_redemption_id")
        redemptions.firstOrNull { it.user == me.id && it.cid == cid }?.let { return ok(redemptionJson(it)) }
        val country = need("country").uppercase()
        val b = BUNDLES.firstOrNull { it.country == country && it.op == need("operator") && it.code == need("bundle") }
            ?: fail(404, "unknown_bundle")
        val msisdn = phoneOf(need("msisdn")) ?: fail(422, "invalid_phone_number")
        if (balance(me) < b.points) fail(409, "insufficient_points")
        val r = Redemption(s.newId("rd"), me.id, cid, b, msisdn, now())
        spent += obj("id" to s.newId("sp"), "kind" to "airtime", "amount" to -b.points, "rate" to b.points, "created_at" to r.at, "user" to me.id)
        redemptions += r
        return ok(redemptionJson(r))
    }

    companion object {
        const val ASSET = "USDC"
        const val DECIMALS = 6
        const val FAUCET = "0x00000000000000000000000000000000000fa0e7"
        const val ESCROW = "0x0000000000000000000000000000000000e5c120"
        const val PARTNER = "0x00000000000000000000000000000000000ba0ba"
        const val REFERRAL_CAP = 10
        val KYC_FREE_USD = BigDecimal(100)
        val SIGNATURE = Regex("^0x[0-9a-fA-F]{130}$")
        val RATES = linkedMapOf("streak" to 5, "onramp" to 50, "counterparty" to 20, "referral" to 200)
        val COUNTRIES = listOf(
            Country("KE", "Kenya", "KES", "KSh", "+254", "129.40", "Mobile money", "paybill"),
            Country("NG", "Nigeria", "NGN", "₦", "+234", "1550.00", "Bank transfer", "bank_transfer"),
            Country("GH", "Ghana", "GHS", "GH₵", "+233", "15.40", "Mobile money", "momo_prompt"),
        )
        val PROVIDERS = listOf(Triple("baobab", "Baobab Pay", 150), Triple("acacia", "Acacia Money", 250))
        val BUNDLES = listOf(
            Bundle("KE", "savanna", "Savanna Mobile", "ke-sav-50", "KSh 50 airtime", 50),
            Bundle("KE", "savanna", "Savanna Mobile", "ke-sav-100", "KSh 100 airtime", 100),
            Bundle("KE", "kilima", "Kilima Telecom", "ke-kil-100", "KSh 100 airtime", 100),
            Bundle("NG", "delta", "Delta Mobile", "ng-del-500", "₦500 airtime", 40),
            Bundle("NG", "delta", "Delta Mobile", "ng-del-1gb", "1 GB data", 120),
            Bundle("GH", "volta", "Volta Tel", "gh-vol-5", "GH₵5 airtime", 40),
        )
    }
}
