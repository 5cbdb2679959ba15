package org.brametia.africa.data.repo

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

// The meta carries the settlement. Reading uses a lightweight scan, and a missing field yields
// null rather than an exception.

/** The settlement the meta object carries, if any. */
internal fun settlementIn(meta: String?): String? {
    if (meta == null) return null
    val key = "\"settlement\""
    val at = meta.indexOf(key).takeIf { it >= 0 } ?: return null
    // Takes the text between the first two quotes after the colon, e.g. {"settlement":"abc"} gives
    // abc.
    val open = meta.indexOf('"', meta.indexOf(':', at) + 1).takeIf { it >= 0 } ?: return null
    val close = meta.indexOf('"', open + 1).takeIf { it >= 0 } ?: return null
    return meta.substring(open + 1, close)
}

/**
 * Stamp the settlement ref into the meta object; a missing or unparsable meta starts from an
 * empty object.
 */
internal fun metaWithSettlement(meta: String?, settlement: String): String {
    // A parse error or a non-object root both fall back to an empty object.
    val base = meta?.let { runCatching { Json.parseToJsonElement(it).jsonObject }.getOrNull() }
        ?: JsonObject(emptyMap())
    // An existing settlement key is replaced; all other keys are kept.
    return JsonObject(base + ("settlement" to JsonPrimitive(settlement))).toString()
}
