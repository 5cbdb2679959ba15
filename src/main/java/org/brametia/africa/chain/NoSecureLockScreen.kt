package org.brametia.africa.chain

/**
 * The device has no secure lock screen, so there is nothing that could protect
 * a key. Thrown when the key policy is `KeyPolicy.Refuse`.
 */
class NoSecureLockScreen : IllegalStateException(
    "this phone has no secure lock screen, so a spend key cannot be protected on it",
)
