package org.brametia.africa.ui.people

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.brametia.africa.data.local.MessageEntity
import org.brametia.africa.data.local.MessageKind
import org.brametia.africa.data.repo.ActionRepository
import org.brametia.africa.data.repo.MessageRepository

/**
 * One person's page: recent messages, payments and avatar, all read from the one conversation
 * with them.
 */
class PersonViewModel(
    private val conversationId: String,
    private val otherUserId: String,
    messages: MessageRepository,
    private val actions: ActionRepository,
) : ViewModel() {

    val userId: String
        get() = otherUserId

    /** All messages in that one conversation. */
    private val thread = (if (conversationId.isEmpty()) flowOf(emptyList<MessageEntity>())
                          else                          messages.observeThread(conversationId))
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000L), emptyList())

    /** Their avatar media id, taken from the conversation row. */
    val avatarMediaId = (if (conversationId.isEmpty()) flowOf(null)
                         else messages.observeConversation(conversationId))
        .map { c -> c?.counterpartyAvatarId }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /** The last [RECENT] messages that are not payments. */
    val recent = thread
        .map { list -> list.filter { it.kind != MessageKind.PAYMENT }.takeLast(RECENT) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000L), emptyList())

    /** Each payment between you, newest first. */
    val movements = thread
        .map { list -> list.filter { it.kind == MessageKind.PAYMENT }.reversed() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000L), emptyList())

    /** Did I (the signed-in user) send this message? */
    fun isMine(message: MessageEntity, meId: String): Boolean = message.senderId == meId

    /**
     * Both flags start false; the block flag then follows the block store, as the chat reads it,
     * and both change through this page's actions.
     */
    private val _blocked = MutableStateFlow(false)
    val blocked = _blocked.asStateFlow()
    private val _reported = MutableStateFlow(false)
    val reported = _reported.asStateFlow()

    init {
        if (userId.isNotEmpty()) viewModelScope.launch { actions.observeBlocked(userId).collect { _blocked.value = it } }
    }

    /** Marks this person blocked and passes the block on to [ActionRepository]. */
    fun block() {
        // An empty user id means there is no person to act on, so block, unblock and report all
        // return without changing state.
        if (userId.isEmpty()) return
        // The flag flips before the repository call runs, so the page updates without waiting for
        // it.
        _blocked.value = true
        viewModelScope.launch { actions.block(userId) }
    }

    /** Unblock — reverses [block]. */
    fun unblock() {
        if (userId.isEmpty()) return
        _blocked.value = false
        viewModelScope.launch { actions.unblock(userId) }
    }
    fun report(reason: String?) {
        if (userId.isEmpty()) return
        // A report sets both flags at once, so the page also shows the person as blocked.
        _blocked.value = true; _reported.value = true
        viewModelScope.launch {
            // An empty conversation id is sent as null.
            actions.report(
                userId = userId,
                reason = reason,
                conversationId = conversationId.takeIf { it.isNotEmpty() },
                messageSeq = null              // the whole person, not a single message
            )
        }
    }

    private companion object {
        /**
         * takeLast(4) on ten non-payment messages keeps the last four in thread order; with fewer
         * than four it keeps them all.
         */
        const val RECENT = 4                      // messages shown in recent
    }
}
