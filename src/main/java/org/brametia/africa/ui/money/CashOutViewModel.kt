package org.brametia.africa.ui.money

import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.brametia.africa.chain.AuthenticationCancelled
import org.brametia.africa.chain.AuthenticationUnavailable
import org.brametia.africa.chain.KeyAuthenticator
import org.brametia.africa.chain.NoSecureLockScreen
import org.brametia.africa.core.Outcome
import org.brametia.africa.data.remote.CountryResponse
import org.brametia.africa.data.repo.MoneyRepository
import org.brametia.africa.data.repo.RampRepository

/** Drives the cash-out sheet: country and provider selection, a
 * debounced quote, the KYC read, and the commit. */
class CashOutViewModel(
    private val ramp: RampRepository,
    private val money: MoneyRepository,
    private val phone: String?,
) : ViewModel() {
    private val _state = MutableStateFlow(CashOutUiState())
    val state: StateFlow<CashOutUiState> = _state.asStateFlow()

    /** The started order's id, set once the cash-out returns an order;
     * cleared by [consumeStarted]. */
    private val _started = MutableStateFlow<String?>(null)
    val started: StateFlow<String?> = _started.asStateFlow()

    /** One id per logical cash-out, so a draw and its retry resolve to a
     * single order rather than selling twice. Cleared once an order lands. */
    private var attemptId: String? = null

    private var quoteJob: Job? = null

    init { load() }

    fun load() {
        viewModelScope.launch {
            // The unavailable flag is reset so a retried load starts clean.
            _state.value = _state.value.copy(loading = true, unavailable = false)
            val balance = money.balance()
            if (balance is Outcome.Ok) {
                _state.value = _state.value.copy(
                    spendableBaseUnits = balance.value.spendable.toLongOrNull() ?: 0,
                    decimals = balance.value.decimals,
                )
            }

            when (val markets = ramp.markets()) {
                is Outcome.Ok -> {
                    val countries = markets.value
                    // A dial-code match wins; otherwise the first market is used. An empty list
                    // leaves country null, so no providers load and refreshKyc returns early.
                    val match = countries.firstOrNull { phone != null && matches(it, phone) }
                        ?: countries.firstOrNull()
                    _state.value = _state.value.copy(
                        countries = countries,
                        country = match,
                        destinationId = match?.payOutDestinations?.firstOrNull()?.id,
                        loading = false,
                    )
                    match?.let { loadProviders(it.code) }
                    refreshKyc()
                }
                else -> _state.value = _state.value.copy(loading = false, unavailable = true)
            }
        }
    }

    private suspend fun loadProviders(code: String) {
        val providers = ramp.providers(code)
        if (providers is Outcome.Ok) {
            _state.value = _state.value.copy(
                providers = providers.value,
                providerId = _state.value.providerId ?: providers.value.firstOrNull()?.id,
            )
        }
    }

    /** Reads the KYC status and widget URL for the current country and
     * amount (50 when the field is blank); a failed read clears the status. */
    fun refreshKyc() {
        viewModelScope.launch {
            val code = _state.value.country?.code ?: return@launch
            val amount = _state.value.amount.text.trim().removePrefix("$").ifBlank { "50" }
            when (val kyc = ramp.kyc(code, amount)) {
                is Outcome.Ok -> {
                    _state.value = _state.value.copy(kycStatus = kyc.value.status, verifyUrl = kyc.value.widgetUrl)
                }
                else -> _state.value = _state.value.copy(kycStatus = null)
            }
        }
    }

    // -- Inputs ----------------------------------------------------------------------------

    fun onAmountChange(value: TextFieldValue) {
        // Other terms are another cash-out, with an id of its own.
        if (value.text != _state.value.amount.text) attemptId = null
        _state.value = _state.value.copy(amount = value, refusal = null)
        requote()
    }

    fun onCountry(code: String) {
        val country = _state.value.countries.firstOrNull { it.code == code } ?: return
        // Clearing providerId lets loadProviders pick the new country's first provider instead of
        // keeping one from the old list.
        _state.value = _state.value.copy(
            country = country,
            providerId = null,
            destinationId = country.payOutDestinations.firstOrNull()?.id,
            quote = null,
        )
        attemptId = null
        // The state is replaced before these calls, so refreshKyc and requote read the new country
        // code; requote waits for the providers, so the quote is for the one picked.
        viewModelScope.launch { loadProviders(code); requote() }
        refreshKyc()
    }

    fun onDestination(id: String) {
        attemptId = null
        _state.value = _state.value.copy(destinationId = id)
    }

    fun onProvider(id: String) {
        attemptId = null
        _state.value = _state.value.copy(providerId = id)
        requote()
    }

    // -- Debounced quote -------------------------------------------------------------------

    private fun requote() {
        // Any pending quote is cancelled even when there is no country and nothing new is
        // scheduled.
        quoteJob?.cancel()
        // The provider id is read now, not when the debounce fires, so a provider change needs its
        // own requote.
        val snapshot = _state.value
        val code = snapshot.country?.code ?: return
        // Surrounding spaces and one leading "$" are stripped, so " $25 " is sent as "25".
        val amount = snapshot.amount.text.trim().removePrefix("$")

        // With no parseable amount, the quote is cleared right away and no request is made. The
        // pending job was already cancelled above, so a stale quote cannot land later.
        if (snapshot.amountBaseUnits == null) {
            _state.value = snapshot.copy(quote = null, quoting = false)
            return
        }
        quoteJob = viewModelScope.launch {
            // This wait is the debounce. A later edit cancels this job during the delay, so only
            // the last of several quick edits reaches sellQuote.
            delay(QUOTE_DEBOUNCE_MS)
            _state.value = _state.value.copy(quoting = true)
            when (val result = ramp.sellQuote(code, amount, snapshot.providerId)) {
                is Outcome.Ok -> _state.value = _state.value.copy(quote = result.value, quoting = false)
                else -> _state.value = _state.value.copy(quote = null, quoting = false)
            }
        }
    }

    // -- Commit ----------------------------------------------------------------------------

    /** Runs the cash-out behind the authenticator. Authentication failures
     * map to `Refused` codes, and the attempt id is kept for a retry until
     * an order is returned. */
    fun commit(auth: KeyAuthenticator) {
        val snapshot = _state.value
        if (!snapshot.canCommit) return
        val code = snapshot.country?.code ?: return
        val amount = snapshot.amount.text.trim().removePrefix("$")
        // The same id is reused until a call returns Ok or the terms change. Refused, Unreachable
        // and NeedsVerification all keep it, so the retry carries the first id.
        val id = attemptId ?: UUID.randomUUID().toString().also { attemptId = it }

        // This is set before launching so the UI reflects the commit at once. Provider and
        // destination come from the earlier snapshot.
        _state.value = _state.value.copy(submitting = true, refusal = null)
        viewModelScope.launch {
            // Only these three authentication exceptions become Refused codes. Any other exception
            // is not caught here.
            val outcome = try {
                ramp.cashOut(auth, id, code, amount, snapshot.provider?.id, snapshot.destination?.id)
            } catch (_: AuthenticationCancelled) {
                RampRepository.SellOutcome.Refused(REFUSAL_NOT_AUTHORISED)
            } catch (_: NoSecureLockScreen) {
                RampRepository.SellOutcome.Refused(REFUSAL_NO_LOCK_SCREEN)
            } catch (_: AuthenticationUnavailable) {
                RampRepository.SellOutcome.Refused(REFUSAL_GATE_UNAVAILABLE)
            }
            when (outcome) {
                is RampRepository.SellOutcome.Ok -> {
                    attemptId = null
                    _state.value = _state.value.copy(submitting = false)
                    _started.value = outcome.order.id
                }
                is RampRepository.SellOutcome.NeedsVerification ->
                    _state.value = _state.value.copy(
                        submitting = false,
                        kycStatus = "unverified",
                        verifyUrl = outcome.widgetUrl,
                    )
                is RampRepository.SellOutcome.Refused ->
                    _state.value = _state.value.copy(submitting = false, refusal = outcome.code)
                is RampRepository.SellOutcome.Unreachable ->
                    _state.value = _state.value.copy(submitting = false, refusal = outcome.detail)
            }
        }
    }

    fun consumeStarted() { _started.value = null }

    fun setOnline(online: Boolean) { _state.value = _state.value.copy(online = online) }

    /** True when the phone number starts with the market's non-empty dial code. */
    private fun matches(country: CountryResponse, phone: String?): Boolean {
        if (phone == null) return false
        val dial = country.dialCode
        return dial.isNotEmpty() && phone.startsWith(dial)
    }

    private companion object { const val QUOTE_DEBOUNCE_MS = 400L }
}
