/*
 * Suspend function object taking a CoroutineScope; each invocation reads the buy state once.
 */
package org.brametia.africa.ui.nav

import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import org.brametia.africa.ui.ramp.BuyUiState

internal class VerifiedPopEffect(private val nav: NavHostController, private val s: State<BuyUiState>) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // When verified, pops back to Buy, keeping Buy on the stack; otherwise nothing happens.
        if (s.value.verified) nav.popBackStack(Buy, inclusive = false)
    }
}
