package org.brametia.africa.media

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.graphics.ImageBitmap
import java.io.File
import kotlin.collections.ArrayDeque
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Contact avatars, decoded and ready to paint. The download (via
 * [MediaDownloader]) and [decode] run on [Dispatchers.IO] inside [scope].
 *
 * The cache is a simple capped map holding at most [MAX_DECODED] bitmaps,
 * evicting the oldest first. [forget] drops one entry so a changed avatar
 * is fetched again.
 */
class AvatarLoader(
    private val scope: CoroutineScope,
    internal val downloader: MediaDownloader?,
    internal val decode: (File) -> ImageBitmap? = ::decodeImageFile,
) {
    /**
     * A Compose state map, so a write here recomposes readers that got null from imageFor.
     */
    private val decoded = mutableStateMapOf<String, ImageBitmap>()
    private val order = ArrayDeque<String>()
    private val inFlight = mutableSetOf<String>()
    private val lock = Mutex()

    /**
     * Called from composition. `null` means "draw the fallback";
     * the first call for an id kicks the fetch, and the map write that
     * follows triggers the recomposition that picks it up.
     */
    fun imageFor(mediaId: String?): ImageBitmap? {
        mediaId ?: return null
        decoded[mediaId]?.let { return it }
        load(mediaId)
        return null
    }

    /**
     * The check-and-claim happens in one synchronized step, outside any
     * coroutine, so a second request for the same id while a fetch is
     * queued or running is a no-op however the dispatcher schedules.
     */
    @Synchronized
    private fun claim(mediaId: String): Boolean = inFlight.add(mediaId)

    @Synchronized
    private fun release(mediaId: String) {
        inFlight.remove(mediaId)
    }

    private fun load(mediaId: String) {
        if (!claim(mediaId)) return
        scope.launch {
            try {
                // A null downloader, fetch result or decode ends the job without caching; the
                // claim is still released, so a later imageFor retries.
                val file = withContext(Dispatchers.IO) { downloader?.fetch(mediaId) }
                    ?: return@launch
                val bitmap = withContext(Dispatchers.IO) { decode(file) } ?: return@launch
                lock.withLock {
                    decoded[mediaId] = bitmap
                    order.addLast(mediaId)
                    // Evicts oldest insertions first: the 65th bitmap pushes out the first one
                    // added.
                    while (order.size > MAX_DECODED) decoded.remove(order.removeFirst())
                }
            } finally {
                // In finally so a failure or cancellation never leaves the id claimed, which would
                // block every later fetch for it.
                release(mediaId)
            }
        }
    }

    /** Drop one contact's decoded pixels so the next [imageFor] fetches again. */
    fun forget(mediaId: String?) {
        mediaId ?: return
        // Removal runs later, under the same lock as insertion, so it never interleaves with an
        // eviction.
        scope.launch {
            lock.withLock {
                decoded.remove(mediaId)
                order.remove(mediaId)
            }
        }
    }

    companion object {
        /** Cap on decoded bitmaps kept in memory. */
        const val MAX_DECODED = 64
    }
}
