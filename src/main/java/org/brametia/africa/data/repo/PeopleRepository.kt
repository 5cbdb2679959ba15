package org.brametia.africa.data.repo

import org.brametia.africa.core.Outcome
import android.content.res.Resources
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.brametia.africa.R
import org.brametia.africa.data.local.ConversationEntity
import org.brametia.africa.data.local.MessageStore
import org.brametia.africa.data.local.displayTitle
import org.brametia.africa.data.remote.AddMemberBody
import org.brametia.africa.data.remote.AfricaApi
import org.brametia.africa.data.remote.ConversationResponse
import org.brametia.africa.data.remote.CreateGroupBody
import org.brametia.africa.data.remote.LookupBody
import org.brametia.africa.data.remote.MatchResponse
import org.brametia.africa.data.remote.OpenDirectBody
import org.brametia.africa.data.remote.PublicProfileResponse
import org.brametia.africa.data.remote.SearchHitResponse

/**
 * The repository for People — finding and opening conversations with other people.
 *
 * Every network call goes through [attempt], so results arrive as a typed [Outcome]. The conversations it opens are remembered into [MessageStore] so they show up in the local conversation list.
 */
class PeopleRepository(
    private val api: AfricaApi,
    private val store: MessageStore,
    private val res: Resources,
) {
    /**
     * The local conversations for [meId] as an id-to-title map, re-emitted whenever the store's rows change.
     */
    fun observeLocalTitles(meId: String): Flow<Map<String, String>> =
        store.observeRows(meId).map { rows ->
            rows.associate { row -> row.id to row.displayTitle(res) }
        }

    /**
     * The people behind conversations already stored on this device, one entry per user id.
     */
    suspend fun knownCounterparties(): List<KnownPerson> = store.conversations()
        .mapNotNull { row ->
            val id = row.counterpartyId?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            // The label falls back to the conversation title and is null when both are blank.
            // distinctBy then keeps the first row seen for each user.
            val label = row.counterpartyName?.takeIf { it.isNotBlank() } ?: row.title?.takeIf { it.isNotBlank() }
            KnownPerson(id, label, row.id)
        }
        .distinctBy { it.userId }

    /**
     * Match [handles] against the directory, trimmed, deduplicated and capped at [MAX_BATCH]. Empty input short-circuits to an empty Ok — no point asking.
     */
    suspend fun lookup(handles: List<String>, region: String? = null): Outcome<List<MatchResponse>> {
        // Trimming comes before deduplication, so " ana" and "ana" collapse into one entry. The
        // cap applies after deduplication, so it counts unique handles. For example, 150 unique
        // handles send only the first 100, and the rest are dropped without any error.
        val clean = handles.map { it.trim() }.filter { it.isNotEmpty() }.distinct().take(MAX_BATCH)
        // If nothing is left after cleaning, the result is returned without a network call.
        if (clean.isEmpty()) return Outcome.Ok(emptyList())
        return when (val out = attempt { api.lookup(LookupBody(clean, region)) }) {
            is Outcome.Ok -> Outcome.Ok(out.value.results)
            is Outcome.Refused -> out
            is Outcome.Unreachable -> out
        }
    }

    /** Search messages for [query]. Empty query returns empty. */
    suspend fun search(query: String): Outcome<List<SearchHitResponse>> {
        val q = query.trim()
        // A whitespace-only query also skips the network call.
        if (q.isEmpty()) return Outcome.Ok(emptyList())
        return when (val out = attempt { api.searchMessages(q) }) {
            is Outcome.Ok -> Outcome.Ok(out.value.results)
            is Outcome.Refused -> out
            is Outcome.Unreachable -> out
        }
    }

    /** A user's public profile. */
    suspend fun profile(userId: String): Outcome<PublicProfileResponse> = attempt { api.user(userId) }

    /** The members of a conversation. */
    suspend fun members(conversationId: String): Outcome<List<PublicProfileResponse>> =
        attempt { api.members(conversationId) }

    /** Add a user as a member of a conversation. */
    suspend fun addMember(conversationId: String, userId: String): Outcome<List<PublicProfileResponse>> =
        attempt { api.addMember(conversationId, AddMemberBody(userId)) }

    /**
     * Open the direct conversation with [userId], and remember it locally so it appears in the inbox.
     */
    suspend fun openDirect(userId: String): Outcome<ConversationEntity> =
        attempt { api.openDirect(OpenDirectBody(userId)) }.remember()

    /**
     * Create a group titled [title] with [memberIds]. A blank title falls back to a label derived from [memberNames].
     */
    suspend fun createGroup(title: String, memberIds: List<String>, memberNames: List<String>): Outcome<ConversationEntity> {
        // A whitespace-only title counts as blank. A non-blank title is sent trimmed.
        val chosen = title.trim().ifEmpty { fallbackGroupTitle(res, memberNames) }
        return attempt { api.createGroup(CreateGroupBody(chosen, memberIds)) }.remember()
    }

    /** Persist a freshly-opened/created conversation locally and hand it back. */
    private suspend fun Outcome<ConversationResponse>.remember(): Outcome<ConversationEntity> = when (this) {
        is Outcome.Ok -> {
            // The stored row is read first so that copy() keeps its other fields, and so that a
            // missing counterparty keeps the values already stored.
            val existing = store.conversation(value.id)
            // A missing counterparty keeps whatever was already known locally.
            val entity = (existing ?: ConversationEntity(value.id, value.kind, value.title)).copy(
                kind = value.kind,
                title = value.title,
                counterpartyId = value.counterparty?.id ?: existing?.counterpartyId,
                counterpartyName = value.counterparty?.displayName ?: existing?.counterpartyName,
            )
            // The row is written before returning, so observeLocalTitles re-emits with the new
            // conversation.
            store.recordConversation(entity)
            Outcome.Ok(entity)
        }
        is Outcome.Refused -> this
        is Outcome.Unreachable -> this
    }

    companion object {
        /**
         * The most handles one lookup sends.
         */
        const val MAX_BATCH = 100

        /**
         * The name for a group nobody has named, derived from its members' names.
         */
        fun fallbackGroupTitle(res: Resources, names: List<String>): String {
            // Blank names are dropped before counting, so ["", "Ana"] produces just "Ana".
            val real = names.map { it.trim() }.filter { it.isNotEmpty() }
            return when (real.size) {
                0 -> res.getString(R.string.core_group_fallback_unnamed)
                1 -> real[0]
                // With three or more names, the first two are shown, and the plural quantity is
                // the remaining count. For example, four names give real.size - 2 = 2.
                2 -> res.getString(R.string.core_group_fallback_pair, real[0], real[1])
                else -> res.getQuantityString(R.plurals.core_group_fallback_and_others, real.size - 2, real[0], real[1], real.size - 2)
            }
        }
    }
}
