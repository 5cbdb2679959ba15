/*
 * Serializable request body pairing a phone number, optional region and verification code.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.Serializable

/**
 * When decoding, a missing region field becomes null.
 */
@Serializable
data class VerifyOtpBody(val phone: String, val region: String? = null, val code: String)
