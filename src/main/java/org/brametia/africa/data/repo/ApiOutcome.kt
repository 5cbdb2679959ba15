package org.brametia.africa.data.repo

import java.io.IOException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.brametia.africa.core.Diagnostics
import org.brametia.africa.core.Outcome
import retrofit2.Response

private val lenient = Json {
    ignoreUnknownKeys = true
    isLenient = true
}

// Error bodies may carry `{ "detail": "<code>" }`; returns that code when it is a
// non-blank string, otherwise null.
internal fun detailCode(body: String?): String? {
    if (body.isNullOrBlank()) return null
    // Malformed JSON, a non-object body, or a non-string detail all yield null instead of
    // throwing.
    return runCatching { lenient.parseToJsonElement(body) as? JsonObject }
        .getOrNull()
        ?.get("detail")
        ?.let { (it as? JsonPrimitive)?.takeIf(JsonPrimitive::isString)?.content }
        ?.takeIf(String::isNotBlank)
}

internal fun <T> Response<T>.toOutcome(): Outcome<T> {
    val payload = body()
    // A 2xx with a null body also lands in failure: failure(200, null) gives
    // Unreachable("http_200"), because 200 is outside 400..499.
    return if (isSuccessful && payload != null) {
        Outcome.Ok(payload)
    } else {
        failure(code(), errorBody()?.string())
    }
}

/** For endpoints whose success response carries no body. */
internal fun Response<*>.toUnitOutcome(): Outcome<Unit> =
    if (isSuccessful) Outcome.Ok(Unit) else failure(code(), errorBody()?.string())

internal fun failure(code: Int, body: String?): Outcome<Nothing> {
    val detail = detailCode(body)
    // A detail code replaces the synthesized one; without it a 404 becomes Refused("refused_404"),
    // while a 302 or 503 becomes Unreachable("http_302" or "http_503").
    return when (code) {
        // 4xx: the server refused the request.
        in 400..499 -> Outcome.Refused(detail ?: "refused_$code")
        // 5xx and anything else: the server could not complete the operation.
        else -> Outcome.Unreachable(detail ?: "http_$code")
    }
}

/**
 * Runs [block] and folds network and serialization failures into [Outcome].
 * An [IOException] is what a real network failure looks like from Retrofit.
 */
internal suspend fun <T> attempt(block: suspend () -> Response<T>): Outcome<T> = try {
    block().toOutcome()
} catch (e: IOException) {
    reportUnreachable(e)
} catch (e: SerializationException) {
    // A body that does not match the contract is surfaced as Unreachable
    // rather than crashing the caller.
    Outcome.Unreachable(e::class.java.simpleName)
}

private fun reportUnreachable(cause: IOException): Outcome<Nothing> {
    // Only IO failures reach Diagnostics; serialization failures return without reporting.
    Diagnostics.sink.unreachable(cause)
    return Outcome.Unreachable(cause.message ?: "offline")
}

internal suspend fun attemptUnit(block: suspend () -> Response<*>): Outcome<Unit> = try {
    block().toUnitOutcome()
} catch (e: IOException) {
    reportUnreachable(e)
} catch (e: SerializationException) {
    Outcome.Unreachable(e::class.java.simpleName)
}
