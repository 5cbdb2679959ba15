package org.brametia.africa.chain

import java.math.BigInteger

import org.bouncycastle.asn1.x9.X9IntegerConverter
import org.bouncycastle.crypto.digests.KeccakDigest
import org.bouncycastle.crypto.ec.CustomNamedCurves
import org.bouncycastle.crypto.params.ECDomainParameters
import org.bouncycastle.math.ec.ECAlgorithms
import org.bouncycastle.math.ec.ECPoint
import org.bouncycastle.math.ec.custom.sec.SecP256K1Curve

/**
 * The parameters come from the library's optimized secp256k1 implementation, and CURVE is rebuilt
 * from its curve, G, n and h.
 */
private val CURVE_PARAMS = CustomNamedCurves.getByName("secp256k1")

/** secp256k1 domain parameters. */
internal val CURVE: ECDomainParameters =
    ECDomainParameters(CURVE_PARAMS.curve, CURVE_PARAMS.g, CURVE_PARAMS.n, CURVE_PARAMS.h)

/** n / 2. An s above this bound is replaced by n - s to keep signatures in low-S form. */
internal val HALF_CURVE_ORDER: BigInteger = CURVE.n.shiftRight(1)

private const val TRON_MAINNET_PREFIX: Byte = 0x41

/** Keccak-256: the original Keccak padding variant, not SHA3-256. */
fun keccak256(input: ByteArray): ByteArray =
    KeccakDigest(256).run {
        update(input, 0, input.size)
        ByteArray(32).also { doFinal(it, 0) }
    }

/** A BigInteger's bytes, left-padded (or stripped of sign padding) to exactly 32. */
internal fun BigInteger.to32Bytes(): ByteArray {
    val raw = toByteArray()
    return ByteArray(32).also { out ->
        when {
            // This returns the array that toByteArray produced, without copying it.
            raw.size == 32 -> return raw
            // Shorter values are left-padded with zeros, so a value below 2^248 fills only the low
            // bytes.
            raw.size < 32 -> raw.copyInto(out, destinationOffset = 32 - raw.size)
            else -> raw.copyInto(out, startIndex = raw.size - 32)
        }
    }
}

/**
 * Recovers the curve point whose signature over [message] would verify as (recId, r, s).
 * Returns null when that combination is invalid for this signature.
 */
internal fun recoverPoint(recId: Int, r: BigInteger, s: BigInteger, message: ByteArray): ECPoint? {
    val n = CURVE.n
    // An even recId uses x = r, and recId 2 or 3 uses x = r + n. The larger x covers an R whose
    // x-coordinate was reduced mod n.
    val x = r.add(BigInteger.valueOf((recId / 2).toLong()).multiply(n))
    // x has to be a field element below the prime q, or no point can have it as its x-coordinate.
    if (x >= SecP256K1Curve.q) return null

    // This builds a 33-byte compressed encoding: 0x02 for even y and 0x03 for odd y, chosen by
    // recId's low bit.
    val compressed = X9IntegerConverter().run {
        integerToBytes(x, 1 + getByteLength(CURVE.curve))
    }.also { it[0] = if (recId and 1 == 1) 0x03 else 0x02 }

    // decodePoint throws when x is not on the curve, and that is reported as null.
    val r1 = runCatching { CURVE.curve.decodePoint(compressed) }.getOrNull() ?: return null
    // This rejects a point outside the order-n subgroup.
    if (!r1.multiply(n).isInfinity) return null

    val e = BigInteger(1, message)
    // The result is Q = r^-1 (sR - eG). modInverse throws when r has no inverse mod n.
    val rInv = r.modInverse(n)
    return ECAlgorithms.sumOfTwoMultiplies(
        CURVE.g, rInv.multiply(BigInteger.ZERO.subtract(e).mod(n)).mod(n),
        r1, rInv.multiply(s).mod(n),
    ).normalize()
}
