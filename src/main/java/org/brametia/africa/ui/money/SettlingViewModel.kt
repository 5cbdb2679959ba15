/*
 * Polls one cash-out order until it settles or fails, and publishes each read as UI state. A
 * coroutine started on creation first loads the balance's decimals, then reads the order once and
 * requests a sync on up to nineteen later polls, four seconds apart. The matching market is looked
 * up after a successful read and reused for the currency symbol and destination names. A failed
 * first read shows the order as missing.
 */
package org.brametia.africa.ui.money

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.brametia.africa.core.Outcome
import org.brametia.africa.data.remote.CountryResponse
import org.brametia.africa.data.remote.OrderResponse
import org.brametia.africa.data.repo.MoneyRepository
import org.brametia.africa.data.repo.RampRepository

class SettlingViewModel(
    private val ramp: RampRepository,
    private val money: MoneyRepository,
    private val orderId: String,
) : ViewModel() {

    private val _state = MutableStateFlow(SettlingUiState(loading = true))
    internal val state: StateFlow<SettlingUiState> = _state.asStateFlow()

    // Used until the balance reports its own decimals.
    private var decimals = DEFAULT_DECIMALS
    /**
     * Stays null if the market lookup fails or finds no match, so the lookup is tried again on the
     * next successful poll.
     */
    private var market: CountryResponse? = null

    init {
        // If the balance call fails, amounts are formatted with the default of six decimals.
        viewModelScope.launch {
            (money.balance() as? Outcome.Ok)?.let { decimals = it.value.decimals }

            repeat(MAX_POLLS) { attempt ->
                // The first poll reads the order; later ones ask for a sync.
                val outcome = if (attempt == 0) ramp.order(orderId) else ramp.syncOrder(orderId)
                when (outcome) {
                    is Outcome.Ok -> {
                        if (market == null) {
                            market = (ramp.markets() as? Outcome.Ok)?.value
                                ?.firstOrNull { it.code == outcome.value.country }
                        }
                        _state.value = project(outcome.value)
                        // The Done or Failed state is published before polling stops.
                        if (terminal(outcome.value.status)) return@launch
                    }
                    // Only a failed first read ends the polling; later failures are retried.
                    else -> if (attempt == 0) {
                        // Later failures keep the last published state.
                        _state.value = SettlingUiState(loading = false, missing = true)
                        return@launch
                    }
                }
                delay(POLL_INTERVAL_MS)
            }
        }
    }

    /**
     * Any other status string keeps polling and shows as Pending.
     */
    private fun terminal(status: String): Boolean =
        status == "settled" || status == "failed"

    /**
     * Called on every successful poll, so the state always reflects the latest order and the
     * cached market.
     */
    private fun project(order: OrderResponse) = SettlingUiState(
        leg = SettlingLeg.CashOut,
        status = when (order.status) {
            "settled" -> SettlingStatus.Done
            "failed" -> SettlingStatus.Failed
            else -> SettlingStatus.Pending
        },
        counterpartyName = order.providerName,
        amount = formatBaseUnits(order.assetAmount, decimals),
        // Prefers the market's symbol over the order's currency code.
        localAmount = localMoney(market?.symbol ?: order.currency, order.localAmount),
        destination = market?.payOutDestinations?.firstOrNull { it.id == order.destination }?.name
            ?: order.destination,
        reference = order.reference,
        loading = false,
    )

    private companion object {
        const val POLL_INTERVAL_MS = 4_000L
        // After twenty polls without a terminal status, polling stops and the last state stays on
        // screen.
        const val MAX_POLLS = 20
        const val DEFAULT_DECIMALS = 6
    }
}
