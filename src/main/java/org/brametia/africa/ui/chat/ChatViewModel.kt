package org.brametia.africa.ui.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.brametia.africa.core.RevalidateBus
import org.brametia.africa.data.local.MessageEntity
import org.brametia.africa.data.local.MessageKind
import org.brametia.africa.data.repo.ActionRepository
import org.brametia.africa.data.repo.MessageRepository
import org.brametia.africa.data.sync.SyncService

/**
 * [thread] is the reactive local thread: it changes when local state changes (a row applied, a send
 * queued or flipped). Revalidate events drive the explicit [sync] gap-fill and the settlements refresh.
 */
class ChatViewModel(
    private val conversationId: String,
    private val meId: String,
    private val otherUserId: String = "",
    private val messages: MessageRepository,
    private val actions: ActionRepository,
    private val sync: SyncService,
    revalidate: RevalidateBus,
    /** The single settlements refresh, run on open and on every revalidate event. */
    private val refreshSettlements: suspend () -> Unit = {},
) : ViewModel() {

    val thread: StateFlow<List<MessageEntity>> = messages.observeThread(conversationId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** The counterparty's current avatar seed (live from our mirrored row), so the bubble updates on a
     *  re-roll instead of keeping the identity captured when the conversation was opened. */
    val counterpartyAvatarId: StateFlow<String?> =
        messages.observeConversation(conversationId)
            .map { it?.counterpartyAvatarId }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /** Live block state for the counterparty; always false when there is no counterparty id. */
    val blocked: StateFlow<Boolean> =
        (if (otherUserId.isEmpty()) flowOf(false) else actions.observeBlocked(otherUserId))
            .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    init {
        // On each revalidate event: catch up missed rows (fillGap), then refresh the settlements.
        // Failures of either step are swallowed independently.
        revalidate.events.onEach {
            runCatching { sync.fillGap(conversationId) }
            runCatching { refreshSettlements() }
        }.launchIn(viewModelScope)
        // Prime the settlements once on open.
        viewModelScope.launch { runCatching { refreshSettlements() } }
    }

    fun isMine(m: MessageEntity) = m.senderId == meId

    fun send(body: String) {
        val b = body.trim()
        // A blank or whitespace-only body is dropped, and the stored body is the trimmed text.
        if (b.isEmpty() || blocked.value) return // can't message a blocked user
        viewModelScope.launch { messages.send(conversationId, meId, b) }
    }

    fun sendMedia(kind: MessageKind, localPath: String, contentType: String, durationMs: Int? = null) {
        // Unlike send, there is no empty check here; only the block guard applies.
        if (blocked.value) return
        viewModelScope.launch { messages.sendMedia(conversationId, meId, kind, localPath, contentType, durationMs) }
    }

    fun retry(m: MessageEntity) { viewModelScope.launch { messages.retry(m.id) } }

    /** markRead only moves forward: a seq at or below the highest already queued is ignored. */
    private var highestReadQueued = 0L
    // Only moves forward: visible seqs 5, 3, 7 queue markRead for 5 and 7 only. A null seq, or any
    // seq at or below 0, is never queued. The mark is recorded before the launch, so repeated
    // calls for the same seq while a write is pending don't queue it twice.
    fun onVisible(seq: Long?) {
        if (seq == null || seq <= highestReadQueued) return
        highestReadQueued = seq
        viewModelScope.launch { actions.markRead(conversationId, seq) }
    }

    fun block() { viewModelScope.launch { actions.block(otherUserId) } }
    fun unblock() { viewModelScope.launch { actions.unblock(otherUserId) } }
    fun report(reason: String?, messageSeq: Long? = null) {
        viewModelScope.launch { actions.report(otherUserId, reason, conversationId, messageSeq) }
    }
}
