/*
 * Registers the device's push token through ActionRepository and records the last registered
 * token, so an unchanged token is not sent again.
 */
package org.brametia.africa.push

import org.brametia.africa.data.repo.ActionRepository

class PushTokenRegistrar(
    private val actions: ActionRepository,
    private val fetchToken: suspend () -> String?,
    private val deviceId: () -> String,
    private val isSignedIn: () -> Boolean,
    private val lastRegistered: () -> String?,
    private val rememberRegistered: (String) -> Unit,
) {

    suspend fun registerIfNeeded(): Boolean {
        if (!isSignedIn()) return false
        val token = runCatching { fetchToken() }.getOrNull()
            ?.takeIf { it.isNotBlank() } ?: return false
        // Returns false when signed out, when the token is missing or blank, when it is unchanged,
        // or when registration fails.
        if (token == lastRegistered()) return false
        runCatching { actions.registerDevice(deviceId(), token) }
            .onFailure { return false }
        rememberRegistered(token)
        return true
    }

    suspend fun onNewToken(token: String) {
        if (token.isBlank()) return
        runCatching { actions.registerDevice(deviceId(), token) }
            .onFailure { return }
        // Registration also happens when signed out, but the token is only remembered when signed
        // in, so registerIfNeeded sends it again after sign-in.
        if (isSignedIn()) rememberRegistered(token)
    }
}
