package org.brametia.africa.chain

import java.math.BigInteger

import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.crypto.params.ECPrivateKeyParameters
import org.bouncycastle.crypto.signers.ECDSASigner
import org.bouncycastle.crypto.signers.HMacDSAKCalculator

/**
 * RFC 6979 deterministic, low-S, recoverable secp256k1 signing of a prehash of exactly 32 bytes.
 *
 * The digest handed to [HMacDSAKCalculator] is the HMAC (and therefore RFC 6979) hash used to derive k;
 * it does not constrain the prehash passed to [signHash], which just has to be a 32-byte digest.
 */
object Secp256k1Signer {

    /**
     * Signs an already-computed 32-byte [hash] prehash. Returns r || s || v where v is the
     * recovery id plus 27.
     */
    fun signHash(privateKey: ByteArray, hash: ByteArray): ByteArray {
        require(hash.size == 32) { "signing payload must be exactly 32 bytes, was ${hash.size}" }
        require(privateKey.size == 32) { "private key must be exactly 32 bytes, was ${privateKey.size}" }
        val d = BigInteger(1, privateKey)

        val signer = ECDSASigner(HMacDSAKCalculator(SHA256Digest()))
        signer.init(true, ECPrivateKeyParameters(d, CURVE))
        // generateSignature returns an array, and the first two elements are destructured as r and
        // s.
        val (r, rawS) = signer.generateSignature(hash)

        // canonical (low-S) form: if s is in the upper half of the curve order, use n - s instead
        val s = if (rawS > HALF_CURVE_ORDER) CURVE.n.subtract(rawS) else rawS

        // The recovery id is searched after the low-S flip, because negating s changes which id
        // recovers the key.
        val expected = CURVE.g.multiply(d).normalize()
        // Each id from 0 to 3 is tried, and the first one that recovers this key's public point is
        // used.
        val recId = (0..3).firstOrNull { recoverPoint(it, r, s, hash) == expected }
            ?: error("could not determine the recovery id — signature is unusable")

        // The result is 65 bytes: 32 for r, 32 for s and 1 for v, with v between 27 and 30.
        return r.to32Bytes() + s.to32Bytes() + byteArrayOf((recId + 27).toByte())
    }
}
