package org.brametia.africa.ui.money

import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.brametia.africa.chain.AuthenticationCancelled
import org.brametia.africa.chain.AuthenticationUnavailable
import org.brametia.africa.chain.KeyAuthenticator
import org.brametia.africa.chain.KeyPolicy
import org.brametia.africa.chain.NoSecureLockScreen
import org.brametia.africa.core.Outcome
import org.brametia.africa.core.RevalidateBus
import org.brametia.africa.data.repo.ClaimRepository
import org.brametia.africa.data.repo.Ledger
import org.brametia.africa.data.repo.LedgerEntry
import org.brametia.africa.data.repo.LedgerRepository
import org.brametia.africa.data.repo.MoneyRepository
import org.brametia.africa.data.repo.REFUSAL_KEY_MISMATCH

/** Refusal reason: the device has no lock screen set up. */
const val REFUSAL_NO_LOCK_SCREEN = "no_lock_screen"

/** Refusal reason: no account is set up on this device. */
const val REFUSAL_NO_ACCOUNT = "no_account"

/** Refusal reason: a session exists but is not authorised. */
const val REFUSAL_NOT_AUTHORISED = "not_authorised"

/** Refusal reason: the gate produced no verdict. Distinct from [REFUSAL_NOT_AUTHORISED]. */
const val REFUSAL_GATE_UNAVAILABLE = "gate_unavailable"


/**
 * Money: balance and ledger, taking back unclaimed transfers, account setup, and sending.
 * Refusals are kept as raw reason codes; deciding what a reason means to a person is the
 * screen's job.
 */
class MoneyViewModel(
    private val money: MoneyRepository,
    private val keyPolicy: () -> KeyPolicy,
    revalidate: RevalidateBus,
    private val ledgerRepository: LedgerRepository? = null,
    private val claims: ClaimRepository? = null,
) : ViewModel() {

    private val _balance = MutableStateFlow(MoneyUiState())
    val balance: StateFlow<MoneyUiState> = _balance.asStateFlow()

    private val _ledger = MutableStateFlow(Ledger())
    val ledger: StateFlow<Ledger> = _ledger.asStateFlow()

    /** Taking a pending transfer back. */
    private val _takingBack = MutableStateFlow(false)
    val takingBack: StateFlow<Boolean> = _takingBack.asStateFlow()

    /** A refusal to move the user's own money, kept apart from the balance refusals. */
    private val _movementRefusal = MutableStateFlow<String?>(null)
    val movementRefusal: StateFlow<String?> = _movementRefusal.asStateFlow()

    /** The account's address and whether this phone may send from it. */
    private val _account = MutableStateFlow(AccountUiState())
    val account: StateFlow<AccountUiState> = _account.asStateFlow()

    /** The payment in progress. */
    private val _pay = MutableStateFlow(PayUiState())
    val pay: StateFlow<PayUiState> = _pay.asStateFlow()

    private val _sent = MutableStateFlow(false)
    val sent: StateFlow<Boolean> = _sent.asStateFlow()

    private var decimals: Int = DEFAULT_DECIMALS

    /** What the account can spend right now. */
    private var spendableBaseUnits: Long = 0

    /**
     * Idempotency key of the payment being attempted. Reused on retries and cleared once a
     * payment succeeds.
     */
    private var attemptId: String? = null

    /** Whether a load is running, and whether another was asked for meanwhile. */
    private var refreshing = false
    private var again = false

    init {
        // Every revalidate event asks for a reload. Collection stops when viewModelScope is
        // cancelled.
        revalidate.events.onEach { refresh() }.launchIn(viewModelScope)
        refresh()
    }

    fun refresh() {
        // A refresh requested while a load is running runs once that load ends, so the state set
        // up by provision, pay or take-back is read. The flags are only touched from
        // viewModelScope, so no lock is needed.
        if (refreshing) { again = true; return }  // one load at a time
        refreshing = true
        viewModelScope.launch {
            try {
                load()
            } catch (e: IOException) {
                // Surface a failed read as an error and allow a retry.
                _balance.value = MoneyUiState(
                    failed = true,
                    lockScreenRequired = lockScreenRequired(),
                )
            } finally {
                refreshing = false
                if (again) { again = false; refresh() }
            }
        }
    }

    private fun lockScreenRequired(): Boolean = keyPolicy() is KeyPolicy.Refuse

    private suspend fun load() {
        _balance.value = _balance.value.copy(loading = true)
        var total: Long? = null
        val lockScreenRequired = lockScreenRequired()
        // Read the setup refusal before the balance state is replaced below, so a refusal from
        // provision survives every branch of the reload.
        val setup = _balance.value.setupRefusal

        when (val balance = money.balance()) {
            is Outcome.Ok -> {
                val result = balance.value
                decimals = result.decimals
                total = result.total.toLongOrNull()
                // An unparseable spendable amount counts as zero, so nothing can be sent. An
                // unparseable total leaves `total` null for the ledger.
                spendableBaseUnits = result.spendable.toLongOrNull() ?: 0
                _pay.value = _pay.value.copy(
                    decimals = result.decimals,
                    spendableBaseUnits = spendableBaseUnits,
                )
                _balance.value = MoneyUiState(
                    total = formatBaseUnits(result.total, result.decimals),
                    spendable = formatBaseUnits(result.spendable, result.decimals),
                    hasUnspendable = result.spendable != result.total,
                    lockScreenRequired = lockScreenRequired,
                    setupRefusal = setup,
                )
            }
            // No account yet is a setup state, not a failed read.
            is Outcome.Refused -> {
                // Only "no_account" means setup is needed. Every other refusal code is shown as a
                // failed read.
                val missing = balance.code == REFUSAL_NO_ACCOUNT
                _balance.value = MoneyUiState(
                    failed = !missing,
                    awaitingSetup = missing,
                    lockScreenRequired = lockScreenRequired,
                    setupRefusal = setup,
                )
            }
            else -> {
                _balance.value = MoneyUiState(
                    failed = true,
                    lockScreenRequired = lockScreenRequired,
                    setupRefusal = setup,
                )
            }
        }

        // The account is read whatever the balance outcome was. "account_not_provisioned" starts
        // from a fresh state, clearing any earlier address.
        _account.value = when (val live = money.account()) {
            is Outcome.Ok -> {
                val view = live.value
                val address = view.tronAddress
                // Sending needs both the server's permission and a key on this phone for
                // `view.address`. `tronAddress` is only displayed.
                AccountUiState(
                    tronAddress = address,
                    canSend = view.canSend && money.holdsKeyFor(view.address),
                    known = true,
                )
            }
            is Outcome.Refused -> when (live.code) {
                "account_not_provisioned" -> AccountUiState(canSend = false, known = true)
                else -> _account.value.copy(known = false)
            }
            // Keep the last known address and send permission.
            else -> _account.value.copy(known = false)
        }

        // Once this phone can send, an earlier setup refusal no longer applies.
        if (_account.value.canSend && _balance.value.setupRefusal != null) {
            _balance.value = _balance.value.copy(setupRefusal = null)
        }

        // Sending needs the account's key on this phone.
        val holdsKey = _account.value.canSend
        // `keyMatches` starts false like `canSend` and mirrors it after each load, and startPay
        // carries it into each new payment.
        _pay.value = _pay.value.copy(keyMatches = holdsKey)

        // Without a ledger repository the ledger stays at its initial empty value.
        val repository = ledgerRepository ?: return
        _ledger.value = repository.load(totalBaseUnits = total, decimals = decimals)
    }

    /** The ledger entry with this id, if loaded. */
    fun entry(id: String): LedgerEntry? = _ledger.value.entries.find { it.id == id }

    /** Take back a transfer that was never claimed. */
    fun takeBack(auth: KeyAuthenticator, claimId: String) {
        val repository = claims ?: return
        // Only one take-back runs at a time. Further taps are ignored until it finishes.
        if (_takingBack.value) return
        _takingBack.value = true
        _movementRefusal.value = null
        viewModelScope.launch {
            // guarded turns authentication failures and IOException into outcomes. Any other
            // exception escapes before `_takingBack` is reset.
            when (val outcome = guarded { repository.reclaim(auth, claimId) }) {
                // Reload: the balance and the transfer's state both change.
                is Outcome.Ok -> refresh()
                is Outcome.Refused -> _movementRefusal.value = outcome.code
                is Outcome.Unreachable -> _movementRefusal.value = outcome.detail
            }
            _takingBack.value = false
        }
    }

    /** Provision the account. Requires a secure lock screen. */
    fun provision(auth: KeyAuthenticator) {
        // Check the key policy before any prompt, so the screen can ask for a lock screen first.
        if (lockScreenRequired()) {
            _balance.value = _balance.value.copy(lockScreenRequired = true)
            return
        }
        viewModelScope.launch {
            val provisioned = guarded { money.provision(auth) }
            when {
                // Already provisioned is not a refusal.
                provisioned is Outcome.Refused && provisioned.code in ALREADY_LIVE -> Unit
                provisioned is Outcome.Refused && provisioned.code == REFUSAL_NO_LOCK_SCREEN ->
                    _balance.value = _balance.value.copy(lockScreenRequired = true)
                provisioned is Outcome.Refused ->
                    _balance.value = _balance.value.copy(setupRefusal = provisioned.code)
                else -> Unit
            }
            // Reload after every outcome, including already-provisioned and refusals, so `canSend`
            // reflects the live account.
            refresh()
        }
    }

    // ── sending ─────────────────────────────────────────────────────────

    /** Start a new payment to `recipientName`. */
    fun startPay(recipientName: String, online: Boolean) {
        // A fresh state drops the previous amount, note, error and sending flag. `attemptId` is
        // not touched here.
        _pay.value = PayUiState(
            recipientName = recipientName,
            spendableBaseUnits = spendableBaseUnits,
            decimals = decimals,
            online = online,
            keyMatches = _pay.value.keyMatches,
        )
        _sent.value = false
    }

    fun onAmountChange(value: TextFieldValue) {
        _pay.value = _pay.value.copy(amount = value)
    }

    fun onNoteChange(value: TextFieldValue) {
        _pay.value = _pay.value.copy(note = value)
    }

    /** Send the typed amount to `toUserId` in `conversationId`. */
    fun send(auth: KeyAuthenticator, conversationId: String, toUserId: String?) {
        val current = _pay.value
        if (current.sending) return

        // Checked before parsing, so a phone without the key gets "key_mismatch" whatever was
        // typed.
        if (!_account.value.canSend) {
            _pay.value = current.copy(refusal = REFUSAL_KEY_MISMATCH)
            return
        }

        // When the amount does not parse, nothing happens and no error is set.
        val amountBaseUnits = parseAmount(current.amount.text, current.decimals) ?: return

        // Reuse the attempt id until a payment succeeds, so a retry is not a second payment.
        val id = attemptId ?: UUID.randomUUID().toString().also { attemptId = it }

        // Set synchronously, so a second tap in the same frame hits the `sending` check above.
        _pay.value = current.copy(refusal = null, sending = true)
        viewModelScope.launch {
            val outcome = guarded {
                // A note of only whitespace is sent as null.
                val note = current.note.text.trim().ifEmpty { null }
                money.pay(
                    auth = auth,
                    conversationId = conversationId,
                    clientMessageId = id,
                    amountBaseUnits = amountBaseUnits.toString(),
                    note = note,
                    toUserId = toUserId,
                )
            }
            when (outcome) {
                is Outcome.Ok -> {
                    // Only success clears the key. After a refusal or Unreachable, the next send
                    // reuses the same id.
                    attemptId = null
                    _sent.value = true
                    // `sending` is left true here; the next startPay replaces the whole state.
                    refresh()
                }
                is Outcome.Refused -> _pay.value = _pay.value.copy(sending = false, refusal = outcome.code)
                is Outcome.Unreachable -> _pay.value = _pay.value.copy(sending = false, refusal = outcome.detail)
            }
        }
    }

    /** Mark the sent event as handled. */
    fun consumeSent() { _sent.value = false }

    /**
     * Maps known failures to Outcome codes the screen can read. Other exceptions propagate to the
     * caller.
     */
    private suspend fun <T> guarded(block: suspend () -> Outcome<T>): Outcome<T> = try {
        block()
    } catch (e: AuthenticationCancelled) {
        // The owner did not authenticate.
        Outcome.Refused(REFUSAL_NOT_AUTHORISED)
    } catch (e: NoSecureLockScreen) {
        // No secure lock screen, so the key cannot be used.
        Outcome.Refused(REFUSAL_NO_LOCK_SCREEN)
    } catch (e: AuthenticationUnavailable) {
        // Authentication could not be performed right now.
        Outcome.Refused(REFUSAL_GATE_UNAVAILABLE)
    } catch (e: IOException) {
        // An IOException without a message is reported as "offline".
        Outcome.Unreachable(e.message ?: "offline")
    }

    private companion object {
        /** Used until the first successful read supplies the live value. */
        const val DEFAULT_DECIMALS = 6

        /**
         * Provision refusal codes that are handled like success: no refusal is recorded and the
         * reload follows.
         */
        val ALREADY_LIVE = setOf("already_provisioned")
    }
}
