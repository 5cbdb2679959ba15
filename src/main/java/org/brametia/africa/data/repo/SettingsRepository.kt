package org.brametia.africa.data.repo

import org.brametia.africa.core.Outcome

import retrofit2.Response

/**
 * Returns exactly what attempt returns for the same request.
 */
internal suspend fun <T> call(request: suspend () -> Response<T>): Outcome<T> = attempt(request)
