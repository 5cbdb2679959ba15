package org.brametia.africa.data.repo

import org.brametia.africa.core.Outcome
import retrofit2.Response

// Runs an API call and returns its result as an Outcome.
internal suspend fun <T : Any> runCatchingApi(call: suspend () -> Response<T>): Outcome<T> = attempt(call)
