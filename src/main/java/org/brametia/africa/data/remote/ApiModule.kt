package org.brametia.africa.data.remote

import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/** Builds the [AfricaApi] client. */
object ApiModule {
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * [token] is read on every request, so signing in or out takes effect on the next call; with
     * no token the request goes out without the header.
     */
    fun create(baseUrl: String, token: () -> String?): AfricaApi {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request()
                val bearer = token()
                chain.proceed(
                    if (bearer == null) request
                    else request.newBuilder().header("Authorization", "Bearer $bearer").build(),
                )
            }
            .build()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(AfricaApi::class.java)
    }
}
