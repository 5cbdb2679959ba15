package org.brametia.africa.ui.money

import android.os.Build
import androidx.annotation.StringRes
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import javax.crypto.Cipher

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.suspendCancellableCoroutine

import org.brametia.africa.R
import org.brametia.africa.chain.AuthenticationCancelled
import org.brametia.africa.chain.AuthenticationUnavailable
import org.brametia.africa.chain.KeyAuthenticator

/**
 * The production [KeyAuthenticator]: user-presence proof through the platform `androidx.biometric` prompt,
 * with the device credential (PIN/pattern) as the fallback when strong biometrics cannot be used.
 *
 * `CryptoObject` binds the prompt to one operation so a Keystore "authentication required" key is usable only
 * after the user proves presence. The `Cipher` value and the platform prompt type are held *inside* this one
 * adapter.
 *
 * A `BiometricPrompt` is anchored to a fragment host, so the hosting activity passes itself in; the coroutine
 * suspends until the user authenticates, cancels, or the system declares the authenticators unavailable.
 */
class BiometricAuthenticator(
    private val activity: FragmentActivity,
) : KeyAuthenticator {

    override suspend fun authenticate(cipher: Cipher?, @StringRes reason: Int): Cipher? =
        suspendCancellableCoroutine { continuation ->
            val callback = object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    // Late callbacks are dropped, so the continuation is never resumed after
                    // cancellation or a prior result.
                    if (!continuation.isActive) return
                    // Prefer the cipher handed back by the prompt; fall back to the one passed in.
                    continuation.resume(result.cryptoObject?.cipher ?: cipher)
                }

                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    if (!continuation.isActive) return
                    // User and system cancellations become AuthenticationCancelled; any other
                    // error code is reported as unavailable, with the system's message.
                    continuation.resumeWithException(
                        if (errorCode in CANCELLED) AuthenticationCancelled()
                        else AuthenticationUnavailable(errString.toString()),
                    )
                }
            }
            // Callbacks run on the main thread, which is where the prompt's UI lives.
            val prompt = BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), callback)
            val allowed = allowed()

            val info = BiometricPrompt.PromptInfo.Builder()
                .setTitle(activity.getString(reason))
                .setAllowedAuthenticators(allowed)
            // A negative button is required when the device-credential fallback is not allowed; when it is,
            // the system supplies the credential affordance instead.
            if ((allowed and BiometricManager.Authenticators.DEVICE_CREDENTIAL) == 0) {
                info.setNegativeButtonText(activity.getString(R.string.money_prompt_cancel))
            }

            // Without a cipher there is no CryptoObject, so the prompt only proves presence and
            // success resumes with null. Below API 30 the device credential takes no CryptoObject,
            // so the cipher is handed back as it was.
            val cryptoAllowed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || allowed == BiometricManager.Authenticators.BIOMETRIC_STRONG
            if (cipher != null && cryptoAllowed) prompt.authenticate(info.build(), BiometricPrompt.CryptoObject(cipher))
            else prompt.authenticate(info.build())

            // When the caller is cancelled, the prompt is dismissed. A later error callback is
            // then ignored by the isActive guard.
            continuation.invokeOnCancellation { prompt.cancelAuthentication() }
        }

    /**
     * The authenticator set this device can actually satisfy: Class-3 biometrics, or if those cannot be used,
     * the device credential.
     */
    private fun allowed(): Int {
        val manager = BiometricManager.from(activity)
        // Any result other than success, such as no hardware or nothing enrolled, falls back to
        // the device credential.
        val biometric = manager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        return if (biometric == BiometricManager.BIOMETRIC_SUCCESS) {
            BiometricManager.Authenticators.BIOMETRIC_STRONG
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // Below API 30 the device credential is only allowed alongside weak biometrics.
            BiometricManager.Authenticators.BIOMETRIC_WEAK or BiometricManager.Authenticators.DEVICE_CREDENTIAL
        } else {
            BiometricManager.Authenticators.DEVICE_CREDENTIAL
        }
    }

    private companion object {
        /**
         * These codes mean the user or system backed out, not that authentication is impossible.
         */
        val CANCELLED = setOf(
            BiometricPrompt.ERROR_USER_CANCELED,
            BiometricPrompt.ERROR_NEGATIVE_BUTTON,
            BiometricPrompt.ERROR_CANCELED,
        )
    }
}
