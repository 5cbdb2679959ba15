package org.brametia.africa.chain

/** What the device's lock screen can actually protect behind. */
enum class LockLevel {
    /** No secure screen lock at all. */
    NONE,

    /** A device credential but no usable biometric. */
    CREDENTIAL_ONLY,

    /** Weak biometrics. */
    BIOMETRIC_WEAK,

    /** Strong biometrics. */
    BIOMETRIC_STRONG,
}
