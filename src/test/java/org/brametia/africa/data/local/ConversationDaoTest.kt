/*
 * Exercises the app's local store through the graph: conversation summaries are recorded, messages
 * are stored inbound or queued outbound, and the rows the conversation list observes are read
 * back. The first test checks how held messages adjust unread counts and sort times. The second
 * checks that the seq high-water mark stops at a gap and that the read mark never moves back.
 */
package org.brametia.africa.data.local

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.brametia.africa.AfricaApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ConversationDaoTest {
    private val store = ApplicationProvider.getApplicationContext<AfricaApp>().graph.store

    /**
     * Builds a direct conversation summary: unread is the server's count, asOf is the read mark
     * those counts are compared against, and at is the summary's own activity time.
     */
    private fun update(id: String, unread: Int, asOf: Long, at: Long?) =
        ConversationUpdate(id, "direct", null, unread, asOf, null, at, null)

    /**
     * A null seq makes the row QUEUED, as an unsent outbound message is; any seq makes it SENT.
     */
    private fun msg(id: String, conv: String, sender: String, seq: Long?, at: Long, kind: MessageKind = MessageKind.TEXT) =
        MessageEntity(id, conv, sender, id, kind, "b$id", null, createdAtClient = at, seq = seq,
            state = if (seq == null) SendState.QUEUED else SendState.SENT)

    @Test
    fun unreadCountsHeldMessagesFromOthersAndRowsSortByNewestActivity() = runBlocking {
        store.recordConversations(listOf(update("held", 9, asOf = 1, at = 100), update("empty", 4, asOf = 0, at = 500)))
        store.recordInbound("held", listOf(msg("m1", "held", "bob", 1, 10), msg("m2", "held", "bob", 2, 20), msg("m3", "held", "me", 3, 30)))
        store.recordInbound("held", listOf(msg("m4", "held", "bob", 4, 1_000, MessageKind.IMAGE)))

        val rows = store.observeRows("me").first()
        // "held" sorts first because its newest held message at 1,000 beats both its summary time
        // of 100 and "empty" at 500.
        assertEquals(listOf("held", "empty"), rows.map { it.id })
        // seq 2 and 4 are from others above the read mark 1; seq 3 is mine.
        assertEquals(2, rows[0].unreadCount)
        assertEquals(MessageKind.IMAGE, rows[0].newestKind)
        assertEquals(1_000L, rows[0].sortAt)
        // Nothing held here: the server's count stands.
        assertEquals(4, rows[1].unreadCount)
        assertEquals(null, rows[1].newestKind)
    }

    @Test
    fun seqMarksAdvanceAsMessageStoreDocuments() = runBlocking {
        store.recordConversations(listOf(update("c", 0, 0, null)))
        // Inbound seqs arrive out of order (10, then 7); the mark still lands on 10.
        store.recordInbound("c", listOf(msg("a", "c", "bob", 10, 1), msg("b", "c", "bob", 7, 2)))
        assertEquals(10L, store.highWaterMark("c"))

        store.queueOutbound(msg("s1", "c", "me", null, 3))
        store.queueOutbound(msg("s2", "c", "me", null, 4))
        // Seq 13 arrives while 11 is still missing, so the mark stays at 10 until s1 lands as 11,
        // and 12 is still missing after that, so the mark stops at 11.
        store.recordSent("s2", "c", seq = 13, createdAtServer = 5)
        assertEquals(10L, store.highWaterMark("c"))
        store.recordSent("s1", "c", seq = 11, createdAtServer = 6)
        assertEquals(11L, store.highWaterMark("c"))

        val receipt = { id: String -> OutboxEntity(id, "read", "{}", id, SendState.QUEUED) }
        // Moving the read mark up to 11 returns true; 9 is below it, returns false and leaves the
        // mark at 11.
        assertEquals(true, store.recordRead("c", 11, receipt("r1")))
        assertEquals(false, store.recordRead("c", 9, receipt("r2")))
        assertEquals(11L, store.conversation("c")!!.lastReadSeq)
    }
}
