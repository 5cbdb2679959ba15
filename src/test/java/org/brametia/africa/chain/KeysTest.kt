/*
 * Checks the key helpers. A private key equal to one must give the asserted address, and hex
 * encoding must survive a round trip. A claim signature must recover to its signer's address.
 * choosePolicy must pick a key policy from the SDK level and the strength of the screen lock.
 */
package org.brametia.africa.chain

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class KeysTest {
    @Test
    fun addressOfKnownKey() {
        val one = ByteArray(32).also { it[31] = 1 }
        assertEquals("0x7e5f4552091a69125d5dfcb7b8c2659029395bdf", ClaimKey.addressOf(one))
        assertEquals(one.toHexPrefixed(), one.toHexPrefixed().hexToBytes().toHexPrefixed())
    }

    @Test
    fun claimSignatureRecoversTheClaimKey() {
        val secret = ClaimKey.generate()
        val claimId = ClaimKey.claimIdFor(ClaimKey.addressOf(secret))
        val digest = ClaimKey.digest(claimId, "0x" + "11".repeat(20), 8453, "0x" + "22".repeat(20))
        val sig = ClaimKey.sign(secret, digest)
        assertEquals(65, sig.size)
        val r = java.math.BigInteger(1, sig.copyOfRange(0, 32))
        val s = java.math.BigInteger(1, sig.copyOfRange(32, 64))
        // The last signature byte carries 27 plus the recovery index, so subtracting 27 gives the
        // 0-or-1 index recoverPoint takes; the uncompressed point it recovers must hash to the
        // same address as the secret.
        val point = recoverPoint(sig[64] - 27, r, s, digest)!!
        assertEquals(ClaimKey.addressOf(secret), Keys.evmAddress(point.getEncoded(false)))
    }

    @Test
    fun policyFollowsTheLockScreen() {
        // With no lock the key is refused at any SDK level, while a strong biometric at 35 is
        // asked on every use.
        assertEquals(KeyPolicy.Refuse, choosePolicy(35, LockLevel.NONE))
        assertEquals(KeyPolicy.PerUseBiometric, choosePolicy(35, LockLevel.BIOMETRIC_STRONG))
        assertEquals(KeyPolicy.PerUseDeviceCredential, choosePolicy(30, LockLevel.CREDENTIAL_ONLY))
        // At level 29 a weak biometric yields a validity window rather than a per-use prompt.
        assertTrue(choosePolicy(29, LockLevel.BIOMETRIC_WEAK) is KeyPolicy.ValidityWindow)
    }
}
