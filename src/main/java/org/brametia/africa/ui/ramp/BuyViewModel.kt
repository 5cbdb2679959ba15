package org.brametia.africa.ui.ramp

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.brametia.africa.core.Outcome
import org.brametia.africa.data.remote.CountryResponse
import org.brametia.africa.data.remote.DepositInstructionsResponse
import org.brametia.africa.data.remote.OrderResponse
import org.brametia.africa.data.repo.RampRepository
import org.brametia.africa.data.repo.RampRepository.BuyOutcome
import org.brametia.africa.data.repo.SettingsRepository
import org.brametia.africa.ui.kit.applyKey
import org.brametia.africa.ui.money.localMoney


// maps a backend order status to the stage Buy shows; unknown statuses keep waiting
fun statusOf(status: String): BuyStatus =
    when (status) {
        "expired", "failed", "canceled", "cancelled" -> BuyStatus.Failed
        "partner_confirmed" -> BuyStatus.PartnerSaidYes
        "settled" -> BuyStatus.Arrived
        else -> BuyStatus.Waiting
    }

/**
 * Null country gives null.
 */
fun leadRailName(country: CountryResponse?): String? {
    if (country == null) return null
    // The method flagged lead wins, else the first listed; leadRail is used only when that yields
    // no name.
    val lead = country.payInMethods.firstOrNull { it.lead } ?: country.payInMethods.firstOrNull()
    return lead?.name ?: country.leadRail
}


class BuyViewModel(
    private val ramp: RampRepository,
    private val settings: SettingsRepository,
    /** The holder's signed-in number, used to default the country. */
    private val phone: String?,
) : ViewModel() {

    private val _state = MutableStateFlow(BuyUiState())
    val state: StateFlow<BuyUiState> = _state.asStateFlow()

    /** Raised when KYC needs the user elsewhere; the screen opens it and acks. */
    private val _verifyUrl = MutableStateFlow<String?>(null)
    val verifyUrl: StateFlow<String?> = _verifyUrl.asStateFlow()

    /** Raised with the order id once an order is opened; cleared by [consumeOpened]. */
    private val _opened = MutableStateFlow<String?>(null)
    val opened: StateFlow<String?> = _opened.asStateFlow()

    /** The placed order, kept for the verify/status steps. */
    private val _order = MutableStateFlow<OrderResponse?>(null)

    /** Deposit instructions returned with the placed order. */
    private val _instructions = MutableStateFlow<DepositInstructionsResponse?>(null)

    /** Fully-derived view models for the two sub-steps, so the screen renders
     *  straight off this VM and never has to assemble them itself. */
    private val _rail = MutableStateFlow(BuyRailUiState(missing = true))
    val rail: StateFlow<BuyRailUiState> = _rail.asStateFlow()

    private val _orderStatus =
        MutableStateFlow(BuyStatusUiState(loading = true, missing = true))
    val orderStatus: StateFlow<BuyStatusUiState> = _orderStatus.asStateFlow()

    init {
        load()
    }

    /** Load countries and the shared KYC decision. */
    fun load() {
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, unavailable = false)
            // Any non-Ok settings result counts as no preferred country.
            val me = (settings.me() as? Outcome.Ok)?.value
            val preferred = me?.country
            when (val markets = ramp.markets()) {
                is Outcome.Ok -> {
                    val countries = markets.value
                    // Country preference order: the profile's country (case-insensitive), then the
                    // dialling-code prefix of the signed-in number, then the first market listed.
                    val picked = countries.firstOrNull {
                        it.code.equals(preferred, ignoreCase = true)
                    } ?: countries.firstOrNull { matchesPhone(it) } ?: countries.firstOrNull()
                    _state.value = _state.value.copy(loading = false, countries = countries, country = picked)
                    // No markets means no country, so providers and KYC are not fetched.
                    val code = picked?.code ?: return@launch
                    loadProviders(code)
                    refreshKyc()
                }
                else -> {
                    _state.value = _state.value.copy(loading = false, unavailable = true)
                }
            }
        }
    }

    private suspend fun loadProviders(code: String) {
        when (val r = ramp.providers(code)) {
            is Outcome.Ok -> {
                _state.value = _state.value.copy(
                    providers = r.value,
                    providerId = _state.value.providerId ?: r.value.firstOrNull()?.id,
                )
            }
            else -> Unit
        }
    }

    /** Re-read the shared KYC decision for the chosen country and amount (50 when blank). */
    fun refreshKyc() {
        viewModelScope.launch {
            val country = _state.value.country?.code ?: return@launch
            // With no amount typed yet, the decision is read for 50, so it is known before the
            // user types.
            val amount = _state.value.amount.ifBlank { "50" }
            when (val r = ramp.buyKyc(country, amount)) {
                is Outcome.Ok -> {
                    _state.value = _state.value.copy(
                        kycStatus = r.value.status,
                        verifyUrl = r.value.widgetUrl,
                    )
                }
                else -> {
                    // A failed read clears the status but keeps the last verifyUrl.
                    _state.value = _state.value.copy(kycStatus = null)
                }
            }
        }
    }

    /** Type the amount (debounced live quote follows). */
    fun onKey(key: String) {
        _state.value = _state.value.copy(amount = applyKey(_state.value.amount, key, 2), refusal = null)
        requote()
    }

    /** Set the amount from a preset chip. */
    fun onPreset(amount: String) {
        _state.value = _state.value.copy(amount = amount, refusal = null)
        requote()
    }

    fun onCountry(code: String) {
        val picked = _state.value.countries.firstOrNull { it.code == code } ?: return
        // Reset the provider so loadProviders picks the first provider of the new country instead
        // of keeping one from the old list.
        _state.value = _state.value.copy(country = picked, providerId = null, quote = null)
        viewModelScope.launch { loadProviders(code) }
        refreshKyc()
        requote()
    }

    fun onProvider(id: String) {
        _state.value = _state.value.copy(providerId = id)
        requote()
    }

    /** Debounced live quote. */
    private var quoteJob: Job? = null
    private fun requote() {
        quoteJob?.cancel()
        val s = _state.value
        val country = s.country?.code ?: return
        // No usable amount: drop any old quote instead of leaving it next to a blank or invalid
        // input. The earlier quote job is already cancelled.
        if (s.amountUsd == null) {
            _state.value = s.copy(quote = null, quoting = false)
            return
        }
        quoteJob = viewModelScope.launch {
            delay(QUOTE_DEBOUNCE_MS)
            _state.value = _state.value.copy(quoting = true)
            // Sends the amount and provider captured when requote was called. A newer requote
            // cancels this job, so a quick run of keystrokes ends in one quote for the last
            // amount.
            when (val q = ramp.buyQuote(country, s.amount, s.providerId)) {
                is Outcome.Ok -> {
                    _state.value = _state.value.copy(quote = q.value, quoting = false)
                }
                else -> {
                    _state.value = _state.value.copy(quote = null, quoting = false)
                }
            }
        }
    }

    // One attempt id reused until an order is opened, so a retry sends the
    // same client order id.
    private var attemptId: String? = null

    /**
     * Begin a Cash-in. If you aren't KYC-verified for this market, don't create
     * a doomed order — hand off to identity verification instead.
     * Only an approved decision proceeds.
     */
    fun openBuy() {
        val s = _state.value
        if (!s.canContinue) return
        val country = s.country?.code ?: return

        // Not verified: no order is created. The widget URL is handed off if one is known;
        // otherwise the tap does nothing.
        if (!s.verified) {
            s.verifyUrl?.let { _verifyUrl.value = it }
            return
        }

        // Reuse the pending attempt id so a retry after Refused, Unreachable or NeedsVerification
        // sends the same client order id; only a successful open or startOver clears it.
        val id = attemptId ?: UUID.randomUUID().toString().also { attemptId = it }
        // Set synchronously so a second tap sees opening before the request starts.
        _state.value = s.copy(opening = true, refusal = null)
        viewModelScope.launch {
            when (val r = ramp.openBuy(id, country, s.amount, s.provider?.id)) {
                is BuyOutcome.Ok -> {
                    // The order is open, so the next Cash-in must get a fresh id.
                    attemptId = null
                    _order.value = r.order
                    _instructions.value = r.instructions
                    _rail.value = buildRail(r.order, r.instructions)
                    _orderStatus.value = buildStatus(r.order)
                    _state.value = _state.value.copy(opening = false)
                    // Emit the id last so a screen that navigates on it finds the rail and status
                    // models already built.
                    _opened.value = r.order.id
                }
                is BuyOutcome.NeedsVerification -> {
                    _state.value = _state.value.copy(
                        kycStatus = "unverified",
                        verifyUrl = r.widgetUrl,
                        opening = false,
                    )
                    // Set on both flows: state keeps it for the verify footer, and _verifyUrl
                    // fires the hand-off.
                    _verifyUrl.value = r.widgetUrl
                }
                is BuyOutcome.Refused -> {
                    _state.value = _state.value.copy(opening = false, refusal = r.code)
                }
                is BuyOutcome.Unreachable -> {
                    _state.value = _state.value.copy(opening = false, refusal = r.detail)
                }
            }
        }
    }

    /** Acknowledge an opened order once the screen has navigated. */
    fun consumeOpened() { _opened.value = null }

    /** The placed order's id (non-blocking) for the verify/status steps. */
    fun orderId(): String? = _order.value?.id

    /** Clear a consumed hand-off so it can fire again next time. */
    fun consumeVerifyUrl() { _verifyUrl.value = null }

    // ── Verify / status steps (derived view models the screen renders) ─────

    /** Reset the in-flight order to start over. */
    fun startOver() {
        attemptId = null
        _order.value = null
        _instructions.value = null
        // Same initial values as the field declarations, so the steps render as placeholders
        // again.
        _rail.value = BuyRailUiState(missing = true)
        _orderStatus.value = BuyStatusUiState(loading = true, missing = true)
    }

    private var pollJob: Job? = null

    /**
     * Watch the order until it reaches a terminal state, syncing on a fixed
     * cadence. Calling again cancels and restarts the loop.
     */
    fun watch(orderId: String) {
        // Only one poll loop runs at a time.
        pollJob?.cancel()
        pollJob = viewModelScope.launch {
            // 60 polls at 3 s give about 3 minutes before the loop gives up.
            repeat(MAX_POLLS) {
                when (val r = ramp.syncOrder(orderId)) {
                    is Outcome.Ok -> {
                        _order.value = r.value
                        _orderStatus.value = buildStatus(r.value)
                        // Arrived or Failed ends the loop without the final delay.
                        if (statusOf(r.value.status) in TERMINAL) return@launch
                    }
                    // A flaky sync is not fatal — keep trying next tick.
                    else -> if (_orderStatus.value.loading) {
                        // Only the first failure changes the display. It stays pending while no
                        // order has ever been loaded.
                        _orderStatus.value = _orderStatus.value.copy(loading = false, missing = _order.value == null)
                    }
                }
                delay(POLL_INTERVAL_MS)
            }
            // Exhausted: leave whatever status was last shown; the user can start over.
        }
    }

    /** Stop the status poll (the status step is no longer on screen). */
    fun stopWatching() { pollJob?.cancel() }

    /** Record connectivity for the rail model. */
    fun setOnline(online: Boolean) {
        _state.value = _state.value.copy(online = online)
    }

    /** Inputs for the `verify` footer button (kept separate from the rail data). */
    fun verifyState(): VerifyUiState = VerifyUiState(
        providerName = _state.value.providerName,
        countryName = _state.value.country?.name,
        countryCode = _state.value.country?.code,
        licence = _state.value.country?.licence,
        status = _state.value.kycStatus,
        widgetUrl = _state.value.verifyUrl,
    )

    private fun buildRail(order: OrderResponse, instructions: DepositInstructionsResponse?): BuyRailUiState {
        val country = _state.value.countries.firstOrNull {
            it.code.equals(order.country, ignoreCase = true)
        }
        // Falls back to the order's currency when the order's country isn't in the loaded list.
        val symbol = country?.symbol ?: order.currency
        return BuyRailUiState(
            providerName = order.providerName,
            localAmount = localMoney(symbol, order.localAmount),
            usdAmount = _state.value.amount.ifBlank { null }?.let { "$$it" },
            railName = leadRailName(country),
            lines = railLines(instructions),
            steps = instructions?.steps.orEmpty(),
            note = instructions?.note,
            licenceNote = country?.licenceNote,
            online = _state.value.online,
            missing = false,
        )
    }

    private fun buildStatus(order: OrderResponse): BuyStatusUiState {
        val country = _state.value.countries.firstOrNull {
            it.code.equals(order.country, ignoreCase = true)
        }
        val symbol = country?.symbol ?: order.currency
        return BuyStatusUiState(
            status = statusOf(order.status),
            providerName = order.providerName,
            localAmount = localMoney(symbol, order.localAmount),
            usdAmount = _state.value.amount.ifBlank { null }?.let { "$$it" },
            railName = leadRailName(country),
            reference = order.reference,
            loading = false,
            missing = false,
        )
    }

    /** Default the country whose dialling code prefixes the holder's number. */
    private fun matchesPhone(country: CountryResponse): Boolean =
        phone != null && country.dialCode.isNotEmpty() && phone.startsWith(country.dialCode)

    private companion object {
        const val QUOTE_DEBOUNCE_MS = 400L
        const val POLL_INTERVAL_MS = 3_000L
        // ~3 min at 3s.
        const val MAX_POLLS = 60
        val TERMINAL = setOf(BuyStatus.Arrived, BuyStatus.Failed)
    }
}
