package org.brametia.africa.chain

/** How the spend key is guarded, given what the lock screen offers. */
sealed class KeyPolicy {
    /** No secure lock screen: no key may be made. */
    object Refuse : KeyPolicy()

    /** One unlock covers every use for [seconds]. */
    data class ValidityWindow(val seconds: Int) : KeyPolicy()

    object PerUseBiometric : KeyPolicy()

    object PerUseDeviceCredential : KeyPolicy()
}

/** Seconds one unlock lasts where a per-use prompt can't be had. */
private const val VALIDITY_WINDOW_SECONDS = 30

/**
 * A prompt over a cipher with the device credential needs API 30; below that a weak or
 * credential-only lock gets a validity window.
 */
fun choosePolicy(sdk: Int, level: LockLevel): KeyPolicy = when (level) {
    LockLevel.NONE -> KeyPolicy.Refuse
    LockLevel.BIOMETRIC_STRONG -> KeyPolicy.PerUseBiometric
    LockLevel.BIOMETRIC_WEAK, LockLevel.CREDENTIAL_ONLY ->
        if (sdk >= 30) KeyPolicy.PerUseDeviceCredential else KeyPolicy.ValidityWindow(VALIDITY_WINDOW_SECONDS)
}
