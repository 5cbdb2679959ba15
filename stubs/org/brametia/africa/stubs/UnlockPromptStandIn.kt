/*
 * Test stand-in for the device's unlock prompt (androidx.biometric's BiometricPrompt), which Robolectric
 * lacks: a Robolectric shadow that confirms at once, as a user who unlocks would. Each authenticate()
 * hands the app's callback, through the executor it gave, a success carrying the CryptoObject passed in.
 *
 * Registered for every test by the `shadows=` key in src/test/resources/robolectric.properties.
 */
package org.brametia.africa.stubs

import androidx.biometric.BiometricPrompt
import androidx.biometric.BiometricPrompt.AuthenticationCallback
import androidx.biometric.BiometricPrompt.AuthenticationResult
import androidx.biometric.BiometricPrompt.CryptoObject
import androidx.biometric.BiometricPrompt.PromptInfo
import androidx.fragment.app.FragmentActivity
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(BiometricPrompt::class)
class UnlockPromptStandIn {
    private lateinit var executor: Executor
    private lateinit var callback: AuthenticationCallback

    @Implementation
    protected fun __constructor__(activity: FragmentActivity, executor: Executor, callback: AuthenticationCallback) {
        this.executor = executor
        this.callback = callback
    }

    @Implementation
    protected fun authenticate(info: PromptInfo, crypto: CryptoObject?) {
        // The result's constructor is package-private in the library.
        val result = AuthenticationResult::class.java
            .getDeclaredConstructor(CryptoObject::class.java, Int::class.javaPrimitiveType)
            .apply { isAccessible = true }
            .newInstance(crypto, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_DEVICE_CREDENTIAL)
        executor.execute { callback.onAuthenticationSucceeded(result) }
    }

    @Implementation
    protected fun authenticate(info: PromptInfo) = authenticate(info, null)

    @Implementation
    protected fun cancelAuthentication() = Unit
}
