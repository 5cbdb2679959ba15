package org.brametia.africa.data.repo

import java.io.IOException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.brametia.africa.chain.DeviceKeyStore
import org.brametia.africa.chain.KeyAuthenticator
import org.brametia.africa.chain.hexToBytes
import org.brametia.africa.chain.toHexPrefixed
import org.brametia.africa.core.Outcome
import org.brametia.africa.data.remote.AfricaApi
import org.brametia.africa.data.remote.CountryResponse
import org.brametia.africa.data.remote.CreateBuyBody
import org.brametia.africa.data.remote.DepositInstructionsResponse
import org.brametia.africa.data.remote.KycResponse
import org.brametia.africa.data.remote.OrderResponse
import org.brametia.africa.data.remote.PartnerResponse
import org.brametia.africa.data.remote.PrepareSellBody
import org.brametia.africa.data.remote.QuoteResponse
import org.brametia.africa.data.remote.SubmitSignatureBody
import retrofit2.Response

/**
 * Repository for the mobile-money ramp: markets, quotes, KYC, buy orders and the two-step sell
 * (prepare, sign on the device, submit).
 *
 * Plain lookups return an [Outcome]; opening a buy order and cashing out return [BuyOutcome] and
 * [SellOutcome], which also distinguish a `verification_required` error carrying a widget URL.
 */
class RampRepository(private val api: AfricaApi, private val keys: DeviceKeyStore) {

    /** What opening a buy order resolved to. */
    sealed interface BuyOutcome {
        /**
         * `instructions` is null when the response carries none.
         */
        data class Ok(
            val order: OrderResponse,
            val instructions: DepositInstructionsResponse?,
        ) : BuyOutcome
        /** The account must be verified at [widgetUrl]. */
        data class NeedsVerification(val widgetUrl: String) : BuyOutcome
        /**
         * Holds `detail.code` from the error body when present, otherwise the code mapped from the
         * HTTP status.
         */
        data class Refused(val code: String) : BuyOutcome
        data class Unreachable(val detail: String) : BuyOutcome
    }

    /** Ramp directions sent to the quote and KYC endpoints. */
    private val sellSide = "sell"
    private val buySide = "buy"

    /** Countries the ramp supports. */
    suspend fun markets(): Outcome<List<CountryResponse>> = attempt { api.rampCountries() }

    /** The payout operators for a country. */
    suspend fun providers(country: String): Outcome<List<PartnerResponse>> = attempt { api.rampProviders(country) }

    /** A quote for selling [amountUsd] in [country]. */
    suspend fun sellQuote(country: String, amountUsd: String, provider: String?): Outcome<QuoteResponse> =
        attempt { api.rampQuote(country, sellSide, amountUsd, provider = provider) }

    /** The KYC state of this account for selling in [country]. */
    suspend fun kyc(country: String, amountUsd: String): Outcome<KycResponse> =
        attempt { api.rampKyc(country, sellSide, amountUsd) }

    /** A quote for buying [amountUsd] in [country] — the mirror of [sellQuote]. */
    suspend fun buyQuote(country: String, amountUsd: String, provider: String?): Outcome<QuoteResponse> =
        attempt { api.rampQuote(country, buySide, amountUsd, provider = provider) }

    /** The KYC state of this account for buying in [country]. */
    suspend fun buyKyc(country: String, amountUsd: String): Outcome<KycResponse> =
        attempt { api.rampKyc(country, buySide, amountUsd) }

    /**
     * Opens a buy order server-side and returns the order with its deposit instructions. A transport
     * failure while sending the request becomes [BuyOutcome.Unreachable].
     */
    suspend fun openBuy(clientOrderId: String, country: String, amountUsd: String, provider: String?): BuyOutcome {
        val response = try {
            api.createBuy(CreateBuyBody(clientOrderId, country, amountUsd, provider = provider))
        } catch (io: IOException) {
            // A null exception message is reported as "offline".
            return BuyOutcome.Unreachable(io.message ?: "offline")
        }
        val body = response.body()
        if (response.isSuccessful && body != null) {
            return BuyOutcome.Ok(order = body.order, instructions = body.depositInstructions)
        }
        // The error body is read once and kept, since an OkHttp body can be consumed only once,
        // and both the verification check and the status mapping need it.
        val raw = response.errorBody()?.string()
        val detail = verificationDetail(raw)
        val widgetUrl = detail?.second
        // Both the code and a string widget URL are required. A `verification_required` code
        // without a URL falls through and is reported as Refused with that code.
        if (detail?.first == VERIFICATION_REQUIRED && widgetUrl != null) return BuyOutcome.NeedsVerification(widgetUrl)
        // The `else` branch covers an Ok result from the status mapping, which is still reported
        // as Unreachable with the HTTP status, for example "http_200".
        return when (val mapped = failure(response.code(), raw)) {
            is Outcome.Refused -> BuyOutcome.Refused(detail?.first ?: mapped.code)
            is Outcome.Unreachable -> BuyOutcome.Unreachable(mapped.detail)
            else -> BuyOutcome.Unreachable("http_${response.code()}")
        }
    }

    /**
     * Runs the cash-out two-step and returns the off-chain order.
     *
     * - [SellOutcome.Refused] means the server rejected the order.
     * - [SellOutcome.Unreachable] covers transport and decoding failures, where the result is unknown.
     */
    suspend fun cashOut(
        auth: KeyAuthenticator,
        clientOrderId: String,
        country: String,
        amountUsd: String,
        provider: String?,
        destination: String?,
    ): SellOutcome = try {
        cashOutUnguarded(auth, clientOrderId, country, amountUsd, provider, destination)
    } catch (io: IOException) {
        // The server may already have accepted, so this is reported as unknown rather than refused.
        SellOutcome.Unreachable(io.message ?: "offline")
    } catch (serialization: SerializationException) {
        // Only the exception's class name is reported, not its message.
        SellOutcome.Unreachable(serialization.javaClass.simpleName)
    }

    private suspend fun cashOutUnguarded(
        auth: KeyAuthenticator,
        clientOrderId: String,
        country: String,
        amountUsd: String,
        provider: String?,
        destination: String?,
    ): SellOutcome {
        val prepared = api.prepareSell(
            PrepareSellBody(clientOrderId, country, amountUsd, provider = provider, destination = destination),
        )
        // This calls the private overload below, which also handles verification_required. A null
        // body counts as a failure even on a 2xx status.
        if (!prepared.isSuccessful || prepared.body() == null) return failure(prepared)

        // The check above guarantees a non-null body here.
        val body = prepared.body()!!
        // Without an operation id or signing payload there is nothing to sign, so the prepared
        // order is returned as final and submit is never called.
        val opId = body.opId ?: return SellOutcome.Ok(body.order)
        val payload = body.signingPayload ?: return SellOutcome.Ok(body.order)

        // Sign the server-provided digest with the device key.
        val signature = keys.signHash(payload.hexToBytes(), auth)

        // The signature goes back as prefixed hex under the same operation id.
        return when (val submitted = api.submitSell(SubmitSignatureBody(opId, signature.toHexPrefixed())).toOutcome()) {
            is Outcome.Ok -> SellOutcome.Ok(submitted.value)
            is Outcome.Refused -> SellOutcome.Refused(submitted.code)
            is Outcome.Unreachable -> SellOutcome.Unreachable(submitted.detail)
        }
    }

    /** An order's current state. */
    suspend fun order(orderId: String): Outcome<OrderResponse> = attempt { api.rampOrder(orderId) }

    /** Asks the server to re-sync an order and returns its state. */
    suspend fun syncOrder(orderId: String): Outcome<OrderResponse> = attempt { api.syncRampOrder(orderId) }

    /**
     * Maps a failed prepare response to a [SellOutcome]. A `detail.code` from the error body takes
     * precedence over the code derived from the HTTP status.
     */
    private fun failure(response: Response<*>): SellOutcome {
        val raw = response.errorBody()?.string()
        val detail = verificationDetail(raw)
        // The detail code is kept even when it is not a verification code, because it overrides
        // the status-derived refusal code.
        val detailCode = detail?.first
        val widgetUrl = detail?.second
        if (detailCode == VERIFICATION_REQUIRED && widgetUrl != null) {
            return SellOutcome.NeedsVerification(widgetUrl)
        }
        return when (val mapped = failure(response.code(), raw)) {
            is Outcome.Refused -> SellOutcome.Refused(detailCode ?: mapped.code)
            is Outcome.Unreachable -> SellOutcome.Unreachable(mapped.detail)
            else -> SellOutcome.Unreachable("http_${response.code()}")
        }
    }

    /**
     * Reads `detail.code` and `detail.widget_url` from an error body. Null when the body is not JSON
     * or has no `detail` object.
     */
    private fun verificationDetail(raw: String?): Pair<String?, String?>? {
        // A null or non-JSON body, or JSON that is not an object, yields null instead of throwing.
        val root = runCatching { lenient.parseToJsonElement(raw.orEmpty()) }.getOrNull() as? JsonObject
        val detail = root?.get("detail") as? JsonObject ?: return null
        // A non-string `code`, such as a number, is treated as absent.
        val code = (detail["code"] as? JsonPrimitive)?.takeIf { it.isString }?.content
        val widget = (detail["widget_url"] as? JsonPrimitive)?.takeIf { it.isString }?.content
        // Both parts may be null when `detail` is an empty object. Callers then fall back to the
        // status mapping.
        return code to widget
    }

    sealed interface SellOutcome {
        data class Ok(val order: OrderResponse) : SellOutcome
        /** The account must be verified at [widgetUrl]. */
        data class NeedsVerification(val widgetUrl: String) : SellOutcome
        data class Refused(val code: String) : SellOutcome
        data class Unreachable(val detail: String) : SellOutcome
    }

    /**
     * This parser ignores unknown keys and accepts loosely formatted JSON, so extra or unexpected
     * fields in an error body do not stop the `detail` lookup.
     */
    private companion object {
        /** `detail.code` returned when the account must be verified. */
        const val VERIFICATION_REQUIRED = "verification_required"

        // Lenient parser for error bodies.
        val lenient = Json { ignoreUnknownKeys = true; isLenient = true }
    }
}
