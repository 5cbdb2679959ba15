package org.brametia.africa.chain

import java.math.BigInteger
import java.security.SecureRandom

private val random = SecureRandom()

/** 32 random bytes, as a number in [1, n-1]. */
fun generatePrivateKey(): ByteArray {
    while (true) {
        val d = BigInteger(256, random)
        if (d.signum() > 0 && d < CURVE.n) return d.to32Bytes()
    }
}

object Keys {
    /** The uncompressed public key X || Y (64 bytes) of a 32-byte private key. */
    fun publicKey(privateKey: ByteArray): ByteArray =
        CURVE.g.multiply(BigInteger(1, privateKey)).normalize().getEncoded(false).copyOfRange(1, 65)

    /** "0x" + the last 20 bytes of keccak256 over X || Y. */
    fun evmAddress(publicKey: ByteArray): String {
        val xy = if (publicKey.size == 65) publicKey.copyOfRange(1, 65) else publicKey
        return keccak256(xy).copyOfRange(12, 32).toHexPrefixed()
    }
}

/** Hex with or without "0x" to bytes. */
fun String.hexToBytes(): ByteArray {
    val hex = removePrefix("0x").removePrefix("0X")
    require(hex.length % 2 == 0) { "odd hex length" }
    return ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
}

fun ByteArray.toHexPrefixed(): String = "0x" + joinToString("") { "%02x".format(it) }
