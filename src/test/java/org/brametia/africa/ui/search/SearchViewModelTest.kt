/*
 * Checks the search delay on Robolectric's paused main looper: a blank query never asks, a query
 * asks only once 300 ms pass without a new keystroke, and clearing the query drops the answer.
 */
package org.brametia.africa.ui.search

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.brametia.africa.AfricaApp
import org.brametia.africa.pollUntil
import org.brametia.africa.signIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(AndroidJUnit4::class)
class SearchViewModelTest {
    private val g = ApplicationProvider.getApplicationContext<AfricaApp>().graph

    @Test
    fun asksOnlyOnceTheTrimmedQuerySettles() {
        signIn(g, "+254700000202")
        val vm = SearchViewModel(g.people) { g.session.userId }
        val looper = shadowOf(Looper.getMainLooper())
        vm.onQuery("   ")
        // A whitespace-only query stays unanswered even after a full second.
        looper.idleFor(Duration.ofSeconds(1))
        assertFalse(vm.state.value.answered)
        vm.onQuery("hel")
        looper.idleFor(Duration.ofMillis(200))
        // This arrives 200 ms after "hel", before that query's 300 ms wait ends, so the wait
        // starts again.
        vm.onQuery(" hello ")
        looper.idleFor(Duration.ofMillis(200))
        // The first keystroke's search was cancelled, the second has not waited 300 ms yet.
        assertFalse(vm.state.value.busy || vm.state.value.answered)
        // The state keeps the query exactly as typed, spaces included.
        assertEquals(" hello ", vm.state.value.query)
        // These 100 ms make 300 ms since the last keystroke, so the search starts, and pollUntil
        // waits for its answer.
        looper.idleFor(Duration.ofMillis(100))
        pollUntil { vm.state.value.answered }
        vm.onQuery("")
        assertFalse(vm.state.value.answered)
    }
}
