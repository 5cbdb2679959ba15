package org.brametia.africa.ui.points

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.UUID
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.brametia.africa.core.Outcome
import org.brametia.africa.core.RevalidateBus
import org.brametia.africa.data.remote.AirtimeBundleResponse
import org.brametia.africa.data.remote.MeResponse
import org.brametia.africa.data.remote.RedemptionResponse
import org.brametia.africa.data.repo.PointsRepository
import org.brametia.africa.data.repo.SettingsRepository

// The redeem screen: pick an operator and an airtime bundle, spend the wallet.
// The user names no phone — the account's own is charged. Every spend carries
// an idempotency key kept per bundle until an order is placed, so a retry
// reuses the same key.
class RedeemViewModel(
    private val points: PointsRepository,
    private val settings: SettingsRepository,
    private val phone: String?,
    private val revalidate: RevalidateBus,
) : ViewModel() {

    private val _state = MutableStateFlow(RedeemUiState(loading = true))
    val state: StateFlow<RedeemUiState> = _state.asStateFlow()

    /**
     * Bundle code to idempotency key. It lives only in memory, so the keys go when this view model
     * is cleared.
     */
    private val attempts = mutableMapOf<String, String>()

    init {
        refresh()
    }

    fun setOnline(online: Boolean) = _state.update { it.copy(online = online) }

    fun refresh() {
        viewModelScope.launch {
            // Any outcome other than Ok leaves no country, so no operators or bundles are loaded.
            val me: MeResponse? = (settings.me() as? Outcome.Ok)?.value
            val country = me?.country
            val summary = points.load()
            // The operators this account's country can buy.
            val operators = country?.let { c -> points.operators(c) }.orEmpty()
            // Keep the choice across a reload only while this country still
            // stocks it; otherwise fall to the first one offered.
            val operator = _state.value.operator?.takeIf { chosen ->
                operators.any { it.id == chosen }
            } ?: operators.firstOrNull()?.id
            val bundles = if (country != null && operator != null) {
                points.bundles(country, operator).orEmpty()
            } else {
                emptyList()
            }
            _state.update {
                it.copy(
                    loading = false,
                    spendable = summary?.balance ?: it.spendable,
                    held = summary?.pending ?: it.held,
                    country = country.orEmpty(),
                    operators = operators.map { a -> a.id to a.name },
                    operator = operator,
                    bundles = bundles,
                    message = it.message,
                )
            }
            // Surface the recent orders and settle any that are still pending.
            syncOpenOrders()
        }
    }

    // Re-check every order still marked pending, update the history, and
    // signal a revalidation if any order in it is no longer pending.
    private suspend fun syncOpenOrders() {
        val listed = points.redemptions() ?: return
        val resolved = listed.map { order ->
            if (order.status == "pending") points.sync(order.id) ?: order else order
        }
        _state.update { it.copy(history = resolved) }
        if (resolved.any { it.status != "pending" }) revalidate.signal()
    }

    fun onOperator(id: String) {
        // The choice shows at once; the bundles stay from the previous operator until the new list
        // arrives.
        _state.update { it.copy(operator = id) }
        viewModelScope.launch {
            val country = _state.value.country
            // The country stays empty until a refresh has loaded the profile.
            if (country.isEmpty()) return@launch
            val bundles = points.bundles(country, id).orEmpty()
            // A list for an operator no longer chosen is dropped.
            _state.update { if (it.operator == id) it.copy(bundles = bundles) else it }
        }
    }

    fun redeem(bundle: AirtimeBundleResponse) {
        val target = phone
        // With no phone on the account, no key is made and nothing is sent.
        if (target.isNullOrBlank()) {
            _state.update { it.copy(message = REDEEM_NOT_SERVED) }
            return
        }
        // One idempotency key per bundle until an order is placed — a
        // double-tap or a retry reuses the same key.
        val key = attempts.getOrPut(bundle.code) { UUID.randomUUID().toString() }
        viewModelScope.launch {
            // Clear any earlier message so a stale error does not show while this attempt runs.
            _state.update { it.copy(message = null) }
            // This may be empty if no profile has loaded yet; it is passed as is.
            val country = _state.value.country
            val outcome = points.redeem(key, country, bundle.operator, bundle.code, target)
            when (outcome) {
                is Outcome.Ok -> {
                    // Drop the key only once an order is placed, so the next purchase of this
                    // bundle gets a fresh key while a refused or unreachable attempt keeps its key
                    // for the retry.
                    attempts.remove(bundle.code)
                    placed(outcome.value)
                    revalidate.signal()
                }
                is Outcome.Refused ->
                    _state.update {
                        it.copy(
                            message = when (outcome.code) {
                                "insufficient_points" -> if (it.held > 0) REDEEM_INSUFFICIENT_HELD else REDEEM_INSUFFICIENT
                                else -> REDEEM_UNAVAILABLE
                            },
                        )
                    }
                is Outcome.Unreachable -> _state.update { it.copy(message = REDEEM_UNAVAILABLE) }
            }
        }
    }

    private fun placed(order: RedemptionResponse) {
        _state.update {
            it.copy(
                placed = order,
                // Deduct the spent points locally, never below zero.
                spendable = (it.spendable - order.points).coerceAtLeast(0),
                // Prepend the fresh order to the history, dropping an earlier
                // copy with the same id so it is never listed twice.
                history = listOf(order) + it.history.filterNot { past -> past.id == order.id },
            )
        }
    }

    fun again() {
        // Clear the placed order first so the screen leaves the confirmation before the reload.
        _state.update { it.copy(placed = null) }
        refresh()
    }
}
