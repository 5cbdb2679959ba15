package org.brametia.africa.chain

import androidx.annotation.StringRes
import javax.crypto.Cipher

/** Asks the user to unlock a key use; hands back the cipher the prompt unlocked. */
interface KeyAuthenticator {
    suspend fun authenticate(cipher: Cipher?, @StringRes reason: Int): Cipher?
}
