package org.brametia.africa.data.sync

import org.brametia.africa.core.isoToEpochMillisOrNull
import org.brametia.africa.data.local.ConversationUpdate
import org.brametia.africa.data.local.KIND_BLOCK
import org.brametia.africa.data.local.KIND_UNBLOCK
import org.brametia.africa.data.local.MessageStore
import org.brametia.africa.data.local.OutboxDao
import org.brametia.africa.data.remote.AfricaApi
import org.brametia.africa.data.remote.toEntity

/**
 * Reconciles the local store with the server. Each conversation's messages carry a `seq`,
 * and the local store remembers the highest `seq` it has consumed, so it can ask the server
 * for everything above that.
 */
class SyncService(
  private val store: MessageStore,
  private val outbox: OutboxDao,
  private val api: AfricaApi,
  private val now: () -> Long = System::currentTimeMillis,
  private val pageSize: Int = 100,
) {

  /**
   * Pulls the chat list and refills every gap it finds, then reconciles blocks.
   */
  suspend fun sync(): Result {
    val listed = api.conversations()
    val remote = listed.body()
    if (!listed.isSuccessful || remote == null) {
      return Result(conversations = 0, messagesFetched = 0)
    }

    // Snapshot taken before recordConversations. A conversation unknown locally starts from 0, so
    // its whole history is fetched.
    val local = store.conversations().associateBy { it.id }
    store.recordConversations(
      remote.map { r ->
        ConversationUpdate(
          r.id,
          r.kind,
          r.title,
          r.unreadCount,
          r.unreadAsOf,
          r.lastMessagePreview,
          r.lastMessageAt?.let { isoToEpochMillisOrNull(it) },
          r.counterparty?.let { ConversationUpdate.Counterparty(it.id, it.displayName, it.avatarMediaId) },
        )
      },
    )

    val fetched = remote.sumOf { c ->
      val high = local[c.id]?.maxSeqSeen ?: 0L
      // Only conversations that have moved past the local high-water mark are fetched.
      if (c.lastSeq > high) fillGap(conversationId = c.id, from = high) else 0
    }

    reconcileBlocks()
    return Result(conversations = remote.size, messagesFetched = fetched)
  }

  /** Records the server's block list in the store. Skipped while the outbox still holds
   * a pending block or unblock. */
  private suspend fun reconcileBlocks() {
    val outbox = outbox.all()
    val blockQueued = outbox.any { it.kind == KIND_BLOCK || it.kind == KIND_UNBLOCK }
    // Leaves local block state alone while a block or unblock is still queued.
    if (blockQueued) return
    // A thrown error or failed response skips block reconciliation without failing the sync.
    val remote = runCatching { api.blocks() }.getOrNull() ?: return
    val blocks = remote.body()
    if (!remote.isSuccessful || blocks == null) return
    store.recordBlocks(blocks)
  }

  /**
   * Pages forward from the store's high-water mark until the server has nothing newer,
   * returning how many messages were recovered.
   *
   * A page that came back short of the ask is the last page, so this does not spend a
   * round trip to learn what the response already said.
   */
  suspend fun fillGap(conversationId: String): Int = fillGap(conversationId, store.highWaterMark(conversationId))

  suspend fun fillGap(conversationId: String, from: Long): Int {
    var high = from
    var fetched = 0
    while (true) {
      val remote = api.messages(conversationId, afterSeq = high, limit = pageSize)
      val page = remote.body()
      // A failed call or an empty page ends paging; pages already recorded stay in the store and
      // still count.
      if (!remote.isSuccessful || page.isNullOrEmpty()) return fetched
      store.recordInbound(conversationId, page.map { it.toEntity(now()) })
      // Uses the page's largest seq rather than its last item, so ordering within a page does not
      // matter; seqs 1..100 make the next ask afterSeq = 100.
      high = page.maxOf { it.seq }
      fetched += page.size
      // With pageSize 100, a page of 37 is the last one.
      if (page.size < pageSize) return fetched
    }
  }

  data class Result(val conversations: Int, val messagesFetched: Int)
}
