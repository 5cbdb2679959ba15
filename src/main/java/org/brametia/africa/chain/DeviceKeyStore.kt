package org.brametia.africa.chain

/** Where the device's spend key lives; it signs 32-byte hashes and never hands the private key out. */
interface DeviceKeyStore {
    fun policy(): KeyPolicy

    fun hasKey(): Boolean

    fun publicKey(): ByteArray?

    /** Makes the key and returns its public key. */
    suspend fun createKey(auth: KeyAuthenticator): ByteArray

    /** Signs a 32-byte [hash]; returns r || s || v (65 bytes). */
    suspend fun signHash(hash: ByteArray, auth: KeyAuthenticator): ByteArray
}
