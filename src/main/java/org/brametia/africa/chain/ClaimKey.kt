package org.brametia.africa.chain

import java.math.BigInteger

/** The one-time key behind a claim link: its secret, address, id, and the signature that collects it. */
object ClaimKey {
    fun generate(): ByteArray = generatePrivateKey()

    fun addressOf(secret: ByteArray): String = Keys.evmAddress(Keys.publicKey(secret))

    /** keccak256 of the claim key's 20 address bytes. */
    fun claimIdFor(address: String): String = keccak256(address.hexToBytes()).toHexPrefixed()

    /** keccak256(claimId 32 || to 20 || chainId 32 || escrow 20). */
    fun digest(claimId: String, to: String, chainId: Long, escrow: String): ByteArray =
        keccak256(claimId.hexToBytes() + to.hexToBytes() + BigInteger.valueOf(chainId).to32Bytes() + escrow.hexToBytes())

    fun sign(secret: ByteArray, digest: ByteArray): ByteArray = Secp256k1Signer.signHash(secret, digest)
}
