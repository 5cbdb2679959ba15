/*
 * Wraps the points ledger, referral, airtime catalogue and redemption endpoints of AfricaApi. Each
 * read runs its call inside runCatching and keeps the body only when the response is successful,
 * so a thrown exception, a non-2xx status and an empty body all collapse to null. Only redeem goes
 * through attempt and returns an Outcome.
 */
package org.brametia.africa.data.repo

import org.brametia.africa.core.Outcome
import org.brametia.africa.data.remote.AfricaApi
import org.brametia.africa.data.remote.AirtimeBundleResponse
import org.brametia.africa.data.remote.AirtimeOperatorResponse
import org.brametia.africa.data.remote.PointsResponse
import org.brametia.africa.data.remote.RedeemBody
import org.brametia.africa.data.remote.RedemptionResponse
import org.brametia.africa.data.remote.ReferralsResponse

/**
 * Points ledger + airtime redemption repository.
 * Failed or unsuccessful calls surface as null; redemption surfaces as an Outcome.
 */
class PointsRepository(private val api: AfricaApi) {

    /**
     * A null result does not tell callers whether the network failed or the server refused, so
     * they cannot use it to choose between retrying and reporting an error.
     */
    suspend fun load(limit: Int = 100): PointsResponse? =
        runCatching { api.points(limit).let { if (it.isSuccessful) it.body() else null } }.getOrNull()

    suspend fun referrals(): ReferralsResponse? =
        runCatching { api.referrals().let { if (it.isSuccessful) it.body() else null } }.getOrNull()

    suspend fun operators(country: String): List<AirtimeOperatorResponse>? =
        runCatching { api.airtimeOperators(country).let { if (it.isSuccessful) it.body() else null } }.getOrNull()

    /**
     * A null operator is passed unchanged to airtimeBundles, and what that means is left to the
     * endpoint.
     */
    suspend fun bundles(country: String, operator: String? = null): List<AirtimeBundleResponse>? =
        runCatching { api.airtimeBundles(country, operator).let { if (it.isSuccessful) it.body() else null } }.getOrNull()

    suspend fun redeem(
        clientRedemptionId: String, country: String, operator: String, bundle: String, msisdn: String,
    ): Outcome<RedemptionResponse> = attempt {
        // RedeemBody takes the same five strings in the same positional order as this method's
        // parameters, so swapping two arguments still compiles.
        api.redeem(RedeemBody(clientRedemptionId, country, operator, bundle, msisdn))
    }

    suspend fun redemptions(limit: Int = 50): List<RedemptionResponse>? =
        runCatching { api.redemptions(limit).let { if (it.isSuccessful) it.body() else null } }.getOrNull()

    /**
     * Fetches one redemption by id with the same null-on-failure rule as the other reads.
     */
    suspend fun sync(redemptionId: String): RedemptionResponse? =
        runCatching { api.syncRedemption(redemptionId).let { if (it.isSuccessful) it.body() else null } }.getOrNull()
}
