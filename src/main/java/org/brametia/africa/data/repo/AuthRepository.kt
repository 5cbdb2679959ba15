package org.brametia.africa.data.repo

import org.brametia.africa.core.Outcome
import org.brametia.africa.data.remote.AfricaApi
import org.brametia.africa.data.remote.RequestOtpBody
import org.brametia.africa.data.remote.RequestOtpResponse
import org.brametia.africa.data.remote.SessionResponse
import org.brametia.africa.data.remote.VerifyOtpBody

/**
 * Identification by phone number: requesting a one-time code and exchanging it
 * for a session.
 */
class AuthRepository(private val api: AfricaApi) {

    /** Asks for a login code. */
    suspend fun requestCode(phone: String, region: String? = null): Outcome<RequestOtpResponse> =
        attempt { api.requestOtp(RequestOtpBody(phone = phone, region = region)) }

    /** Exchanges the code for a session. */
    suspend fun verify(phone: String, code: String, region: String? = null): Outcome<SessionResponse> =
        attempt { api.verifyOtp(VerifyOtpBody(phone = phone, region = region, code = code)) }
}
