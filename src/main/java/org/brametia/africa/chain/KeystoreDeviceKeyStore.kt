package org.brametia.africa.chain

import android.app.KeyguardManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import androidx.biometric.BiometricManager
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import org.brametia.africa.R

/**
 * Keeps the spend key in the Android Keystore, behind the device's own lock
 * screen.
 *
 * What this stores is one private key, sealed under a non-extractable Keystore
 * AES-GCM wrapping key, next to its public key. Nothing here reads a
 * passphrase.
 *
 * This layer never hashes: `signHash` takes a 32-byte hash and signs it as is.
 */
class KeystoreDeviceKeyStore(private val context: Context) : DeviceKeyStore {

    private companion object {
        const val ANDROID_KEYSTORE: String = "AndroidKeyStore"
        const val WRAP_ALIAS: String = "africa_spend_key_wrap"
        const val PREFS: String = "africa_spend_key"
        const val BLOB: String = "sealed"
        const val IV: String = "iv"
        const val PUBKEY: String = "pubkey"
        const val WINDOW: String = "window"
        const val TRANSFORMATION: String = "AES/GCM/NoPadding"
        const val GCM_TAG_BITS: Int = 128
    }

    // Opened lazily, so nothing touches the Keystore until a key is used.
    private val prefs: SharedPreferences by lazy {
        // The preferences are encrypted under their own master key, separate from WRAP_ALIAS, so
        // stored names and values are not readable on disk either.
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        EncryptedSharedPreferences.create(
            context,
            PREFS,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    // Loaded lazily for the same reason.
    private val keystore by lazy {
        KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }
    }

    /**
     * Recomputed on every call from the current lock screen; a new key is made under it, while
     * signing gates as the key was made (see [signHash]).
     */
    override fun policy(): KeyPolicy = choosePolicy(Build.VERSION.SDK_INT, lockLevel())

    private fun lockLevel(): LockLevel {
        val keyguard = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        if (!keyguard.isDeviceSecure) return LockLevel.NONE
        val biometrics = BiometricManager.from(context)
        return when {
            // Strong is checked first, so a device offering both kinds reports the higher level.
            biometrics.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) ==
                BiometricManager.BIOMETRIC_SUCCESS ->
                LockLevel.BIOMETRIC_STRONG
            biometrics.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) ==
                BiometricManager.BIOMETRIC_SUCCESS ->
                LockLevel.BIOMETRIC_WEAK
            else -> LockLevel.CREDENTIAL_ONLY
        }
    }

    /**
     * Both halves are needed: a sealed blob without its wrapping key, or the reverse, cannot sign.
     */
    override fun hasKey(): Boolean =
        prefs.contains(BLOB) && keystore.containsAlias(WRAP_ALIAS)

    override fun publicKey(): ByteArray? =
        prefs.getString(PUBKEY, null)?.let { Base64.decode(it, Base64.NO_WRAP) }

    /**
     * Removes the wrapping key and everything it guarded.
     */
    fun wipe() {
        // A Keystore failure must not stop the stored blob, IV and public key from being cleared.
        runCatching {
            if (keystore.containsAlias(WRAP_ALIAS)) keystore.deleteEntry(WRAP_ALIAS)
        }
        prefs.edit().clear().commit()
    }

    override suspend fun createKey(auth: KeyAuthenticator): ByteArray {
        val policy = policy()
        // Refuse before any wrapping key or private key is made.
        if (policy is KeyPolicy.Refuse) throw NoSecureLockScreen()

        generateWrappingKey(policy)
        val priv = generatePrivateKey()
        val pub = Keys.publicKey(priv)

        val cipher = gated(auth, R.string.core_key_prompt_setup, policy) {
            Cipher.getInstance(TRANSFORMATION).apply { init(Cipher.ENCRYPT_MODE, wrappingKey()) }
        }
        // The Keystore chose this cipher's IV at init; it is saved beside the blob because
        // decrypting needs it.
        val sealed = cipher.doFinal(priv)
        // Zeroed as soon as it is sealed, so the plaintext key is held no longer than needed.
        priv.fill(0)

        // Read the public key back too, so a lost write is not reported as success.
        val written = prefs.edit()
            .putString(BLOB, Base64.encodeToString(sealed, Base64.NO_WRAP))
            .putString(IV, Base64.encodeToString(cipher.iv, Base64.NO_WRAP))
            .putString(PUBKEY, Base64.encodeToString(pub, Base64.NO_WRAP))
            .putInt(WINDOW, (policy as? KeyPolicy.ValidityWindow)?.seconds ?: 0)
            .commit()
        // A failed commit, or a missing or different public key, counts as failure.
        if (!written || !(publicKey()?.contentEquals(pub) ?: false)) {
            throw KeyPersistenceFailed("the key did not survive being written")
        }
        return pub
    }

    override suspend fun signHash(hash: ByteArray, auth: KeyAuthenticator): ByteArray {
        // Any other length is rejected before the key is unsealed.
        require(hash.size == 32) { "signHash takes exactly 32 bytes; it never hashes" }
        val sealed = Base64.decode(
            prefs.getString(BLOB, null) ?: error("no key"),
            Base64.NO_WRAP,
        )
        // The gate follows the key's own auth parameters, fixed when it was made (per-use keys all
        // gate alike); only a lock screen removed since then still refuses.
        val window = prefs.getInt(WINDOW, 0)
        val policy = policy().takeIf { it is KeyPolicy.Refuse }
            ?: if (window > 0) KeyPolicy.ValidityWindow(window) else KeyPolicy.PerUseBiometric
        val cipher = gated(auth, R.string.core_key_prompt_confirm, policy) { unwrapCipher() }
        val priv = cipher.doFinal(sealed)
        try {
            return Secp256k1Signer.signHash(priv, hash)
        } finally {
            // Cleared even when signing throws.
            priv.fill(0)
        }
    }

    /**
     * Runs `build` through `auth`'s prompt.
     *
     * With a validity window the Keystore is asked first: if `build` succeeds
     * its cipher is used without a prompt. Only when it fails is the user
     * prompted, after which `build` is called again.
     */
    private suspend fun gated(
        auth: KeyAuthenticator,
        reason: Int,
        policy: KeyPolicy,
        build: () -> Cipher,
    ): Cipher {
        if (policy is KeyPolicy.Refuse) throw NoSecureLockScreen()
        if (policy is KeyPolicy.ValidityWindow) {
            // Cipher init fails while no authentication falls inside the window; success means the
            // window is still open.
            val first = runCatching(build)
            if (first.isSuccess) return first.getOrThrow()
            // The returned cipher is ignored; the prompt only opens the window, so build runs
            // again.
            auth.authenticate(null, reason)
            return build()
        }
        // Per-use keys: the cipher itself goes through the prompt and must come back usable; null
        // counts as failure.
        return auth.authenticate(build(), reason)
            ?: throw AuthenticationUnavailable("the gate returned no usable cipher")
    }

    fun unwrapCipher(): Cipher {
        val iv = Base64.decode(prefs.getString(IV, null) ?: error("no key"), Base64.NO_WRAP)
        return Cipher.getInstance(TRANSFORMATION).apply {
            // Tag length and IV must match what sealing used, or GCM rejects the blob.
            init(Cipher.DECRYPT_MODE, wrappingKey(), GCMParameterSpec(GCM_TAG_BITS, iv))
        }
    }

    private fun wrappingKey(): SecretKey =
        keystore.getKey(WRAP_ALIAS, null) as SecretKey

    private fun generateWrappingKey(policy: KeyPolicy) {
        val builder = KeyGenParameterSpec.Builder(
            WRAP_ALIAS,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .setUserAuthenticationRequired(true)

        when (policy) {
            is KeyPolicy.ValidityWindow -> if (Build.VERSION.SDK_INT >= 30) {
                // One authentication covers every use until policy.seconds have passed.
                builder.setUserAuthenticationParameters(
                    policy.seconds,
                    KeyProperties.AUTH_BIOMETRIC_STRONG or KeyProperties.AUTH_DEVICE_CREDENTIAL,
                )
            } else {
                @Suppress("DEPRECATION")
                builder.setUserAuthenticationValidityDurationSeconds(policy.seconds)
            }
            is KeyPolicy.PerUseBiometric -> if (Build.VERSION.SDK_INT >= 30) {
                // A zero timeout demands fresh authentication for every single use.
                builder.setUserAuthenticationParameters(0, KeyProperties.AUTH_BIOMETRIC_STRONG)
            } else {
                @Suppress("DEPRECATION")
                builder.setUserAuthenticationValidityDurationSeconds(-1)
            }
            is KeyPolicy.PerUseDeviceCredential -> if (Build.VERSION.SDK_INT >= 30) {
                builder.setUserAuthenticationParameters(0, KeyProperties.AUTH_DEVICE_CREDENTIAL)
            } else {
                @Suppress("DEPRECATION")
                builder.setUserAuthenticationValidityDurationSeconds(-1)
            }
            is KeyPolicy.Refuse -> throw NoSecureLockScreen()
        }
        // The key becomes permanently unusable once biometric enrollment changes.
        builder.setInvalidatedByBiometricEnrollment(true)

        KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE).apply {
            init(builder.build())
            generateKey()
        }
    }
}
