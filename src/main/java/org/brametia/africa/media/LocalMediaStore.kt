package org.brametia.africa.media

import java.io.File

/**
 * Media files on this device, under [dir]: outbound photos and voice notes waiting to be sent,
 * and a cache of downloaded media keyed by media id. The cache keeps the most recently used
 * files within [MAX_CACHE_BYTES].
 */
class LocalMediaStore(private val dir: File) {
    private val outbound = File(dir, "outbound")
    private val cache = File(dir, "cache")

    /** A file to write an outbound item into; [name] picks its extension. */
    fun outboundFile(name: String): File = File(outbound.apply { mkdirs() }, name)

    fun isCached(mediaId: String): Boolean = cachedFile(mediaId).isFile

    fun cachedFile(mediaId: String): File = File(cache, mediaId)

    /** Marks [mediaId] as just used, so it is evicted last. */
    fun touch(mediaId: String) {
        cachedFile(mediaId).setLastModified(System.currentTimeMillis())
    }

    /** Stores [bytes] under [mediaId], then drops the least recently used files over the cap. */
    fun putCached(mediaId: String, bytes: ByteArray) {
        cache.mkdirs()
        cachedFile(mediaId).writeBytes(bytes)
        var total = cache.listFiles()?.sumOf { it.length() } ?: 0L
        for (file in cache.listFiles().orEmpty().sortedBy { it.lastModified() }) {
            if (total <= MAX_CACHE_BYTES || file.name == mediaId) continue
            total -= file.length()
            file.delete()
        }
    }

    companion object {
        const val MAX_CACHE_BYTES = 64L * 1024 * 1024
    }
}
