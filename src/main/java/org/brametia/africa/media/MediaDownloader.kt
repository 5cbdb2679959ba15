package org.brametia.africa.media

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.brametia.africa.data.remote.AfricaApi

/**
 * Fetches a media blob, caches it locally, and serves it from cache after
 * the first time.
 */
class MediaDownloader(
    private val api: AfricaApi,
    private val store: LocalMediaStore,
) {
    /** Whether [mediaId] is already on this device. */
    fun isCached(mediaId: String): Boolean = store.isCached(mediaId)

    /** The cached file for [mediaId], or null if it is not cached. */
    fun cachedFile(mediaId: String): File? {
        val file = store.cachedFile(mediaId)
        // The store's path is returned only when the store reports it as cached; otherwise the
        // result is null.
        return if (!store.isCached(mediaId)) null else file
    }

    /**
     * Return the local file for [mediaId], downloading it first if needed. Returns null if the
     * download fails or yields no body.
     */
    suspend fun fetch(mediaId: String): File? {
        if (store.isCached(mediaId)) {
            store.touch(mediaId)
            return store.cachedFile(mediaId)
        }
        return withContext(Dispatchers.IO) {
            // A thrown call is treated like a failed response and yields null.
            val response = runCatching { api.downloadMedia(mediaId) }.getOrNull()
                ?: return@withContext null
            if (!response.isSuccessful) return@withContext null
            // A missing body returns null, and nothing is written to the store.
            val bytes = response.body()?.bytes() ?: return@withContext null
            store.putCached(mediaId, bytes)
            // The result is read back from the store, so callers always get the stored file path.
            store.cachedFile(mediaId)
        }
    }
}
