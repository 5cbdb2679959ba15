package org.brametia.africa.ui.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.brametia.africa.R
import org.brametia.africa.claims.ClaimRecipientStore
import org.brametia.africa.core.Outcome
import org.brametia.africa.core.RevalidateBus
import org.brametia.africa.core.isoToEpochMillis
import org.brametia.africa.data.local.ConversationRow
import org.brametia.africa.data.repo.ClaimRepository
import org.brametia.africa.data.repo.MessageRepository
import org.brametia.africa.data.sync.SyncService
import org.brametia.africa.ui.money.formatBaseUnits

/**
 * Drives the chat list. It renders the local state from the repository Flow, and runs a
 * background sync on every refresh, ignoring sync failures.
 */
public class ConversationListViewModel(
    private val messages: MessageRepository,
    private val sync: SyncService,
    revalidate: RevalidateBus,
    /**
     * Source of the sent claim-gifts shown as [PendingClaimRow]s. Null ⇒ no pending rows shown.
     */
    private val claims: ClaimRepository? = null,
    /**
     * The (claimId → display-name) map used to render a human name on a [PendingClaimRow].
     * Null ⇒ the row falls back to a generic label.
     */
    private val recipients: ClaimRecipientStore? = null,
    /** Clock for the reference instant of pending claim rows; defaults to wall clock. */
    private val now: () -> Long = System::currentTimeMillis,
) : ViewModel() {

    /**
     * Rows start as an empty list until the repository emits. WhileSubscribed(5_000) keeps the
     * upstream running for 5 s after the last collector leaves, so a brief resubscribe does not
     * restart it.
     */
    public val rows: StateFlow<List<ConversationRow>> =
        messages.observeConversations()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Number of messages still pending send. */
    public val pendingCount: StateFlow<Int> =
        messages.observePendingCount()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)

    private val _pendingClaims = MutableStateFlow<List<PendingClaimRow>>(emptyList())
    public val pendingClaims: StateFlow<List<PendingClaimRow>> = _pendingClaims.asStateFlow()

    /**
     * Runs once at construction, so the first sync and claim read do not wait for a Revalidate
     * event.
     */
    init {
        refresh()
        // Re-sync when a Revalidate event lands.
        revalidate.events.onEach { refresh() }.launchIn(viewModelScope)
    }

    /**
     * Best-effort background sync (failures swallowed — the local Flow still renders), then
     * re-reads the pending claim-gifts.
     */
    public fun refresh() {
        // The sync runs in its own coroutine, so claims are re-read without waiting for it to
        // finish.
        viewModelScope.launch {
            runCatching { sync.sync() } // Flow already propagates local state; sync is best-effort
        }
        refreshClaims()
    }

    /**
     * Lists the sent claim-gifts that are pending and funded, newest first.
     */
    private fun refreshClaims() {
        // With no claim repository, pendingClaims keeps its initial empty list.
        val repo = claims ?: return
        // Only an Ok outcome replaces the list; any other outcome leaves the previous rows in
        // place.
        viewModelScope.launch {
            val outcome = repo.sent()
            if (outcome is Outcome.Ok) {
                // A row needs both status "pending" and funded. asOfMillis is captured when rows
                // are built, so the shown age stays fixed until the next refresh.
                _pendingClaims.value = outcome.value
                    .filter { it.status == "pending" && it.funded }
                    .sortedByDescending { isoToEpochMillis(it.createdAt) }
                    .map { cached ->
                        PendingClaimRow(
                            claimId = cached.claimId,
                            name = recipients?.recipientFor(cached.claimId)?.display,
                            nameFallback = if (cached.identifierKind == "email") {
                                R.string.list_claim_recipient_email
                            } else {
                                // Every identifierKind other than "email", including unknown
                                // kinds, gets the phone label.
                                R.string.list_claim_recipient_phone
                            },
                            amount = formatBaseUnits(cached.amount, cached.decimals),
                            sentAtMillis = isoToEpochMillis(cached.createdAt),
                            // Reference instant handed to timeAgo.
                            asOfMillis = now(),
                        )
                    }
            }
        }
    }
}
