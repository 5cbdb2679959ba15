/*
 * Declares the HTTP contract that Retrofit turns into a client for the backend, with each suspend
 * function bound to one endpoint path relative to the client's base URL. Every call returns a
 * Retrofit Response, so a non-2xx status comes back as a value whose isSuccessful is false, and
 * callers must check it and read the error body themselves. Account provisioning, claims, payments
 * and ramp sales run in two phases: a prepare call comes first, then a matching submit call posts
 * a SubmitSignatureBody, so submit is only meaningful after its prepare. The profile setters all
 * PATCH one shared path, and media moves through a multipart upload and a streamed download.
 */
package org.brametia.africa.data.remote

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * Retrofit interface for the Africa backend.
 */
interface AfricaApi {

    // ---- Auth / wallet / devices ----------------------------------------
    @POST("api/auth/request-otp") suspend fun requestOtp(@Body body: RequestOtpBody): Response<RequestOtpResponse>
    /**
     * Second step of sign-in after requestOtp; unlike me, it returns a SessionResponse rather than
     * a MeResponse.
     */
    @POST("api/auth/verify-otp") suspend fun verifyOtp(@Body body: VerifyOtpBody): Response<SessionResponse>
    @GET("api/auth/me") suspend fun me(): Response<MeResponse>
    /**
     * A Unit response type means Retrofit discards any body, so success can only be judged from
     * the status code.
     */
    @POST("api/auth/logout") suspend fun logout(): Response<Unit>

    /** Current state of the number-change handover. */
    @GET("api/auth/handover") suspend fun handover(): Response<HandoverStateResponse>

    /** Opens a number-change handover. */
    @POST("api/auth/handover") suspend fun openHandover(@Body body: OpenHandoverBody): Response<HandoverStateResponse>

    /** Confirms the handover from the old number. */
    @POST("api/auth/handover/verify-old")
    suspend fun verifyOldNumber(@Body body: VerifyOldNumberBody): Response<HandoverStateResponse>

    /** Attests the given handover. */
    @POST("api/auth/handover/{handover_id}/attest")
    suspend fun attest(@Path("handover_id") handoverId: String): Response<AttestableResponse>

    /** Handovers the caller can attest. */
    @GET("api/auth/handover/attestable") suspend fun attestable(): Response<List<AttestableResponse>>

    /**
     * Takes no handover id or body, so which handover it cancels is never chosen by the client.
     */
    @POST("api/auth/handover/cancel") suspend fun cancelHandover(): Response<HandoverStateResponse>

    /**
     * Like cancelHandover, it names no handover and relies on the server's record of the caller's
     * current handover.
     */
    @POST("api/auth/handover/complete") suspend fun completeHandover(): Response<HandoverStateResponse>

    /**
     * Registration returns a DeviceResponse, while unregisterDevice identifies the device only
     * through the id placed in its path.
     */
    @POST("api/devices") suspend fun registerDevice(@Body body: RegisterDeviceBody): Response<DeviceResponse>
    @DELETE("api/devices/{id}") suspend fun unregisterDevice(@Path("id") deviceId: String): Response<Unit>
    @GET("api/account") suspend fun account(): Response<AccountResponse>
    /**
     * First phase of provisioning; submitProvision completes it and returns the resulting
     * AccountResponse.
     */
    @POST("api/account/provision") suspend fun provisionAccount(@Body body: ProvisionBody): Response<ProvisionResponse>
    /** Submits the signature for the provisioning prepared by [provisionAccount]. */
    @POST("api/account/provision/submit") suspend fun submitProvision(@Body body: SubmitSignatureBody): Response<AccountResponse>
    @GET("api/balance") suspend fun balance(): Response<BalanceResponse>

    // ---- Conversations / messages / blocks / reports --------------------
    @GET("api/conversations") suspend fun conversations(): Response<List<ConversationResponse>>
    /**
     * Opening a direct conversation and creating a group both return the same ConversationResponse
     * shape.
     */
    @POST("api/conversations/direct") suspend fun openDirect(@Body body: OpenDirectBody): Response<ConversationResponse>
    @POST("api/conversations/group") suspend fun createGroup(@Body body: CreateGroupBody): Response<ConversationResponse>
    @GET("api/conversations/{id}/members") suspend fun members(@Path("id") conversationId: String): Response<List<PublicProfileResponse>>
    /**
     * Returns the full member list after the addition, not just the new member.
     */
    @POST("api/conversations/{id}/members") suspend fun addMember(@Path("id") conversationId: String, @Body body: AddMemberBody): Response<List<PublicProfileResponse>>
    /**
     * Needs two path values: the conversation and the member to remove.
     */
    @DELETE("api/conversations/{id}/members/{member_id}") suspend fun removeMember(@Path("id") conversationId: String, @Path("member_id") memberId: String): Response<Unit>
    /**
     * Renaming uses PATCH on the conversation resource itself, not on a sub-path.
     */
    @PATCH("api/conversations/{id}") suspend fun renameGroup(@Path("id") conversationId: String, @Body body: RenameGroupBody): Response<ConversationResponse>
    /** Messages paged by sequence number; [afterSeq] and [beforeSeq] are optional cursors. */
    @GET("api/conversations/{id}/messages") suspend fun messages(
        @Path("id") conversationId: String,
        @Query("after_seq") afterSeq: Long? = null,
        @Query("before_seq") beforeSeq: Long? = null,
        @Query("limit") limit: Int = 100,
    ): Response<List<MessageResponse>>
    /**
     * The Idempotency-Key header is a required, non-null argument, so every send carries one. By
     * the usual meaning of that header, a repeat with the same key counts as the same request.
     */
    @POST("api/conversations/{id}/messages") suspend fun sendMessage(@Path("id") conversationId: String, @Body body: SendMessageBody, @Header("Idempotency-Key") idempotencyKey: String): Response<MessageResponse>
    /**
     * The MarkReadBody carries the read position, and the server's answer comes back as a
     * MarkReadResponse.
     */
    @POST("api/conversations/{id}/read") suspend fun markRead(@Path("id") conversationId: String, @Body body: MarkReadBody): Response<MarkReadResponse>

    /**
     * Returns only user ids as strings; profiles have to be fetched separately, for example with
     * user.
     */
    @GET("api/blocks") suspend fun blocks(): Response<List<String>>
    @POST("api/blocks") suspend fun block(@Body body: BlockBody): Response<Unit>
    /**
     * Unblocking goes by user id in the path, while block sends its target in a body.
     */
    @DELETE("api/blocks/{id}") suspend fun unblock(@Path("id") userId: String): Response<Unit>

    /**
     * Returns a ReportResponse rather than Unit, so the caller gets a record of the filed report.
     */
    @POST("api/reports") suspend fun report(@Body body: ReportBody): Response<ReportResponse>

    // ---- Directory ------------------------------------------------------
    @POST("api/directory/lookup") suspend fun lookup(@Body body: LookupBody): Response<LookupResponse>

    // ---- Points ---------------------------------------------------------
    @GET("api/points") suspend fun points(@Query("limit") limit: Int = 100): Response<PointsResponse>

    // ---- Claims (two-phase: prepare, then submit the signature) ----
    @POST("api/claims/prepare") suspend fun prepareClaimDeposit(@Body body: PrepareClaimBody): Response<ClaimPrepareResponse>
    /**
     * Finishes prepareClaimDeposit; the submit carries no claim id, so the pairing with its
     * prepare travels inside SubmitSignatureBody.
     */
    @POST("api/claims/submit") suspend fun submitClaimDeposit(@Body body: SubmitSignatureBody): Response<ClaimResponse>
    /**
     * Collecting a claim names it in the path and also sends a CollectClaimBody.
     */
    @POST("api/claims/{claim_id}/claim") suspend fun prepareCollect(@Path("claim_id") claimId: String, @Body body: CollectClaimBody): Response<ClaimPrepareResponse>
    @POST("api/claims/claim/submit") suspend fun submitCollect(@Body body: SubmitSignatureBody): Response<ClaimResponse>
    /**
     * Reclaim needs only the claim id; like the other prepares, it yields a ClaimPrepareResponse
     * for signing.
     */
    @POST("api/claims/{claim_id}/reclaim") suspend fun prepareReclaim(@Path("claim_id") claimId: String): Response<ClaimPrepareResponse>
    @POST("api/claims/reclaim/submit") suspend fun submitReclaim(@Body body: SubmitSignatureBody): Response<ClaimResponse>
    /**
     * Defaults to 50 items, against 100 for messages and points.
     */
    @GET("api/claims") suspend fun claims(@Query("limit") limit: Int = 50): Response<List<ClaimResponse>>
    @GET("api/claims/{claim_id}") suspend fun claim(@Path("claim_id") claimId: String): Response<ClaimResponse>

    // ---- Direct payments ------------------------------------------------
    @GET("api/payments") suspend fun payments(@Query("limit") limit: Int = 50): Response<List<PaymentResponse>>
    /**
     * Single-payment lookup by id, alongside the paged list above.
     */
    @GET("api/payments/{payment_id}") suspend fun payment(@Path("payment_id") paymentId: String): Response<PaymentResponse>
    /** Prepares a payment; [submitPayment] then sends the user's signature. */
    @POST("api/payments/prepare") suspend fun preparePayment(@Body body: PreparePaymentBody): Response<PreparePaymentResponse>
    /**
     * Returns its own SubmitPaymentResponse instead of a PaymentResponse.
     */
    @POST("api/payments/submit") suspend fun submitPayment(@Body body: SubmitSignatureBody): Response<SubmitPaymentResponse>

    // ---- Balance movements ----------------------------------------------
    @GET("api/balance/movements") suspend fun movements(@Query("limit") limit: Int = 50): Response<List<MovementResponse>>

    // ---- Redemptions ----------------------------------------------------
    @GET("api/points/redemptions") suspend fun redemptions(@Query("limit") limit: Int = 50): Response<List<RedemptionResponse>>
    /**
     * Listing and redeeming share one path and differ only by GET and POST.
     */
    @POST("api/points/redemptions") suspend fun redeem(@Body body: RedeemBody): Response<RedemptionResponse>
    /**
     * A POST that asks the server to refresh the redemption's status and returns the updated
     * record.
     */
    @POST("api/points/redemptions/{id}/sync") suspend fun syncRedemption(@Path("id") id: String): Response<RedemptionResponse>
    /**
     * Operators are filtered by a required country code.
     */
    @GET("api/points/airtime/operators") suspend fun airtimeOperators(@Query("country") country: String): Response<List<AirtimeOperatorResponse>>
    /**
     * When operator is null, Retrofit leaves the parameter out of the query, so bundles for every
     * operator in the country are requested.
     */
    @GET("api/points/airtime/bundles") suspend fun airtimeBundles(@Query("country") country: String, @Query("operator") operator: String? = null): Response<List<AirtimeBundleResponse>>

    // ---- Ramp -----------------------------------------------------------
    @GET("api/ramp/countries") suspend fun rampCountries(): Response<List<CountryResponse>>
    /**
     * The amount is passed as a string, and its unit defaults to usd. For example, amount "10"
     * with the other defaults sends amount=10&amount_in=usd and no provider parameter.
     */
    @GET("api/ramp/quote") suspend fun rampQuote(
        @Query("country") country: String,
        @Query("side") side: String,
        @Query("amount") amount: String,
        @Query("amount_in") amountIn: String = "usd",
        @Query("provider") provider: String? = null,
    ): Response<QuoteResponse>
    /**
     * Only buys are created in one step; sells go through prepareSell and submitSell.
     */
    @POST("api/ramp/orders") suspend fun createBuy(@Body body: CreateBuyBody): Response<CreateBuyResponse>
    @GET("api/ramp/orders") suspend fun rampOrders(@Query("limit") limit: Int = 50): Response<List<OrderResponse>>
    @GET("api/ramp/orders/{order_id}") suspend fun rampOrder(@Path("order_id") orderId: String): Response<OrderResponse>
    /**
     * Like syncRedemption, this POST returns the refreshed order.
     */
    @POST("api/ramp/orders/{order_id}/sync") suspend fun syncRampOrder(@Path("order_id") orderId: String): Response<OrderResponse>
    /**
     * First phase of a sell; submitSell posts the signature and returns the resulting
     * OrderResponse.
     */
    @POST("api/ramp/sell/prepare") suspend fun prepareSell(@Body body: PrepareSellBody): Response<PrepareSellResponse>
    @POST("api/ramp/sell/submit") suspend fun submitSell(@Body body: SubmitSignatureBody): Response<OrderResponse>
    /**
     * Providers are listed per country, and a provider id can then be passed to rampQuote.
     */
    @GET("api/ramp/providers") suspend fun rampProviders(@Query("country") country: String): Response<List<PartnerResponse>>
    /**
     * Takes the same country, side and amount inputs as rampQuote, but without the amount unit or
     * provider.
     */
    @GET("api/ramp/kyc") suspend fun rampKyc(
        @Query("country") country: String,
        @Query("side") side: String,
        @Query("amount") amount: String,
    ): Response<KycResponse>

    // ---- Referrals ------------------------------------------------------
    @GET("api/points/referrals") suspend fun referrals(): Response<ReferralsResponse>

    // ---- Diagnostics ----------------------------------------------------
    @POST("api/diagnostics/report") suspend fun reportError(@Body body: ClientReportBody): Response<Unit>

    // ---- Media ----------------------------------------------------------
    @GET("api/media/limits") suspend fun mediaLimits(): Response<MediaLimitsResponse>
    @Multipart
    @POST("api/media") suspend fun uploadMedia(
        @Part("kind") kind: RequestBody,
        @Part("duration_ms") durationMs: RequestBody?,
        @Part file: MultipartBody.Part,
    ): Response<MediaResponse>
    /** Streams the media body instead of buffering it. */
    @Streaming
    @GET("api/media/{media_id}") suspend fun downloadMedia(@Path("media_id") mediaId: String): Response<ResponseBody>

    // ---- Users / search / settings --------------------------------------
    @GET("api/users/{id}") suspend fun user(@Path("id") userId: String): Response<PublicProfileResponse>
    /**
     * A null conversationId leaves that parameter out, so the search is not limited to one
     * conversation. Results default to 20 items.
     */
    @GET("api/search/messages") suspend fun searchMessages(@Query("q") query: String, @Query("conversation_id") conversationId: String? = null, @Query("limit") limit: Int = 20): Response<SearchResponse>
    /**
     * This and the next five setters PATCH the same api/auth/me path and differ only in body type.
     * Each returns the updated MeResponse, the same shape that me returns.
     */
    @PATCH("api/auth/me") suspend fun setDisplayName(@Body body: SetDisplayNameBody): Response<MeResponse>
    @PATCH("api/auth/me") suspend fun setAvatar(@Body body: SetAvatarBody): Response<MeResponse>
    @PATCH("api/auth/me") suspend fun setDiscoverable(@Body body: SetDiscoverableBody): Response<MeResponse>
    @PATCH("api/auth/me") suspend fun setDataSaver(@Body body: SetDataSaverBody): Response<MeResponse>
    @PATCH("api/auth/me") suspend fun setCountry(@Body body: SetCountryBody): Response<MeResponse>
    @PATCH("api/auth/me") suspend fun setLanguage(@Body body: SetLanguageBody): Response<MeResponse>
}
