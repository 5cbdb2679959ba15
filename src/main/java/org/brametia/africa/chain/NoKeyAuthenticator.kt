package org.brametia.africa.chain

import javax.crypto.Cipher

/**
 * Permits with no prompt, handing the cipher straight back.
 */
object NoKeyAuthenticator : KeyAuthenticator {
    /**
     * No prompt at all; whatever cipher comes in, null included, goes back.
     */
    override suspend fun authenticate(cipher: Cipher?, reason: Int): Cipher? = cipher
}
