package org.brametia.africa

import org.brametia.africa.claims.SentClaimStore
import org.brametia.africa.data.session.SessionWriter
import org.brametia.africa.ui.nav.FocusStore

/**
 * Wipes the on-device state of the signed-in identity: the session, the sent
 * claims, the focus store and the local mirror.
 *
 * No try/catch: a failed wipe propagates to the caller.
 */
class AccountWipe(
    private val session: SessionWriter,
    private val sentClaims: SentClaimStore,
    private val focus: FocusStore,
    private val clearLocalMirror: suspend () -> Unit
) {
    /**
     * Steps run in this order; nothing catches here, so if one throws, the stores after it stay
     * uncleared.
     */
    suspend fun forget() {
        session.clear()
        sentClaims.clear()
        focus.clear()
        clearLocalMirror()
    }
}
