/*
 * Drives the message outbox and the action queue through the graph, first against the replacement
 * server and then with the API pointed at a port with no server. Each drain returns
 * ActionDrain.Result, which these tests read as delivered, refused and requeued counts. Delivered
 * rows leave the queue and refused ones become FAILED_PERMANENT. An unreachable server requeues
 * rows with one attempt and a later retry time.
 */
package org.brametia.africa.data.sync

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.brametia.africa.AfricaApp
import org.brametia.africa.Graph
import org.brametia.africa.core.Outcome
import org.brametia.africa.signIn
import org.brametia.africa.data.local.SendState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(AndroidJUnit4::class)
class OutboxDrainTest {
    private val graph: Graph get() = ApplicationProvider.getApplicationContext<AfricaApp>().graph

    @Test
    fun deliveredRowsLeaveTheQueueAndRefusedOnesAreFinal() = runBlocking {
        // Each signIn replaces the session, so after these two calls the device is signed in as
        // the second number, with bob as the peer.
        val bob = signIn(graph, "+233200000401")
        val me = signIn(graph, "+233200000402")
        val conv = (graph.people.openDirect(bob) as Outcome.Ok).value.id
        val sent = graph.messages.send(conv, me, "hi")
        val lost = graph.messages.send("no-such-conversation", me, "hi")
        graph.actions.block(bob)
        graph.actions.report("no-such-user", reason = null)

        // One send is delivered and the one to a nonexistent conversation is refused.
        assertEquals(ActionDrain.Result(1, 1, 0), graph.outboxDrain.drain())
        assertEquals(SendState.SENT, graph.store.message(sent.id)!!.state)
        // The first message in a new conversation is given seq 1.
        assertEquals(1L, graph.store.message(sent.id)!!.seq)
        assertEquals(SendState.FAILED_PERMANENT, graph.store.message(lost.id)!!.state)

        assertEquals(ActionDrain.Result(1, 1, 0), graph.actionDrain.drain())
        // Only the refused report stays in the action table; the delivered block row has left it.
        val left = graph.db.outbox().all()
        assertEquals(listOf("report" to SendState.FAILED_PERMANENT), left.map { it.kind to it.state })

        // A retry starts a fresh run: queued again, with no attempts counted.
        assertTrue(graph.store.rearm(lost.id))
        assertEquals(SendState.QUEUED to 0, graph.store.message(lost.id)!!.let { it.state to it.attemptCount })
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    fun unreachableServerRequeuesWithBackoff() = runBlocking {
        // setProperty returns the previous value, which the finally block puts back for later
        // tests.
        val server = System.setProperty(API_URL, "http://127.0.0.1:9/")
        try {
            graph.session.token = "t"
            val row = graph.messages.send("c", "me", "hi")
            graph.actions.block("bob")

            // Neither row reaches the server, so each drain counts one requeue and nothing
            // delivered or refused.
            assertEquals(ActionDrain.Result(0, 0, 1), graph.outboxDrain.drain())
            assertEquals(ActionDrain.Result(0, 0, 1), graph.actionDrain.drain())
            val queued = graph.store.message(row.id)!!
            val action = graph.db.outbox().all().single()
            assertEquals(SendState.QUEUED to 1, queued.state to queued.attemptCount)
            assertEquals(SendState.QUEUED to 1, action.state to action.attemptCount)
            // The retry is pushed at least a second ahead, which is why the immediate second pass
            // below finds nothing due.
            assertTrue(queued.nextAttemptAt >= System.currentTimeMillis() + 1_000)
            // Not due yet: a second pass right away sends nothing.
            assertEquals(ActionDrain.Result(0, 0, 0), graph.outboxDrain.drain())
        } finally {
            System.setProperty(API_URL, server)
        }
    }

    companion object {
        private const val API_URL = "africa.api.url"
    }
}
