package org.brametia.africa.core

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/** Tells the open screens to fetch their data again (a push, the network coming back, a return). */
class RevalidateBus {
    private val signals = MutableSharedFlow<Unit>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    val events: Flow<Unit> = signals

    fun signal() {
        signals.tryEmit(Unit)
    }
}
