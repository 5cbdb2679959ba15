package org.brametia.africa.data.repo

import org.brametia.africa.core.Outcome
import org.brametia.africa.data.remote.AfricaApi
import org.brametia.africa.data.remote.AttestableResponse
import org.brametia.africa.data.remote.HandoverResponse
import org.brametia.africa.data.remote.OpenHandoverBody
import org.brametia.africa.data.remote.VerifyOldNumberBody


/**
 * The SIM-handover flow. Path (a) moves the account by proving the old number with a one-time code;
 * path (b) lets other devices attest a handover. The client renders only what the server returns.
 */
class HandoverRepository(private val api: AfricaApi) {

    /** The current handover (or null when none). */
    suspend fun state(): Outcome<HandoverResponse?> =
        when (val out = attempt { api.handover() }) {
            is Outcome.Ok -> Outcome.Ok(out.value.handover)
            is Outcome.Refused -> out
            is Outcome.Unreachable -> out
        }

    /** Opens a handover on the old number. A success without a handover record is reported as a
     *  refusal with [UNAVAILABLE]. */
    suspend fun open(oldPhone: String, path: String, region: String? = null): Outcome<HandoverResponse> =
        when (val out = attempt { api.openHandover(OpenHandoverBody(oldPhone, path, region)) }) {
            is Outcome.Ok -> {
                // Unlike state(), open never yields Ok(null): a success without a record becomes a
                // refusal, so callers can use the returned handover directly.
                val handover = out.value.handover
                if (handover != null) Outcome.Ok(handover) else Outcome.Refused(UNAVAILABLE)
            }
            is Outcome.Refused -> out
            is Outcome.Unreachable -> out
        }

    /**
     * Path (a): submits the one-time code the receiver entered to prove the old number.
     */
    suspend fun verifyOldNumber(code: String): Outcome<HandoverResponse?> =
        when (val out = attempt { api.verifyOldNumber(VerifyOldNumberBody(code)) }) {
            is Outcome.Ok -> Outcome.Ok(out.value.handover)
            is Outcome.Refused -> out
            is Outcome.Unreachable -> out
        }

    /**
     * Completes the open handover. A refusal or an unreachable server is passed through as is, never
     * turned into a success.
     */
    suspend fun complete(): Outcome<HandoverResponse?> =
        when (val out = attempt { api.completeHandover() }) {
            is Outcome.Ok -> Outcome.Ok(out.value.handover)
            is Outcome.Refused -> out
            is Outcome.Unreachable -> out
        }

    /** Cancels an open handover. */
    suspend fun cancel(): Outcome<Unit> =
        when (val out = attempt { api.cancelHandover() }) {
            is Outcome.Ok -> Outcome.Ok(Unit)
            is Outcome.Refused -> out
            is Outcome.Unreachable -> out
        }

    // ── Path (b): quorum-attested re-binding ──────────────────────────────────

    /** The handovers this device may attest. */
    suspend fun attestable(): Outcome<List<AttestableResponse>> = attempt { api.attestable() }

    /** Attests the handover with the given id. */
    suspend fun attest(handoverId: String): Outcome<AttestableResponse> = attempt { api.attest(handoverId) }

    /**
     * These values are compared as exact strings, so each must match byte for byte what the server
     * sends or receives. Renaming a value silently breaks the match.
     */
    companion object {
        // Refusal codes this flow recognises, and the handover path ids.
        const val UNAVAILABLE = "handover_unavailable"
        const val NOT_A_PAID_COUNTERPARTY = "not_a_paid_counterparty"
        const val PATH_NOT_AVAILABLE = "path_not_available"
        /**
         * PATH_OLD_NUMBER and PATH_ATTESTED are the values for open's path argument. Path (a)
         * continues with verifyOldNumber, and path (b) with attestable and attest.
         */
        const val PATH_OLD_NUMBER = "a"
        const val PATH_ATTESTED = "b"
        const val WINDOW_OPEN = "window_open"
        const val QUORUM_NOT_MET = "quorum_not_met"
        const val TOO_MANY_REQUESTS = "too_many_requests"
        const val INVALID_CODE = "invalid_code"
        const val INVALID_PHONE = "invalid_phone"
        const val NEW_NUMBER_IN_USE = "new_number_account_in_use"
    }
}
