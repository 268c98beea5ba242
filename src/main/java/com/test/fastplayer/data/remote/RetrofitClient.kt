/*
 * Builds the HTTP clients used to reach playlist servers. A base OkHttp client with fixed timeouts
 * serves API calls, and a client derived from it allows longer reads for downloads. Both are
 * created lazily on first use and then reused, so every XtreamApi and every M3U download share one
 * connection pool.
 */
package com.test.fastplayer.data.remote

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    /**
     * Allows 30 seconds to connect, 60 seconds between reads and 30 seconds for writes.
     */
    private val apiClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    // Playlist and XMLTV downloads can be large, so reads get more time.
    private val downloadClient: OkHttpClient by lazy {
        // newBuilder keeps the base client's connect and write timeouts and its connection pool,
        // and overrides only the read timeout.
        apiClient.newBuilder()
            .readTimeout(120, TimeUnit.SECONDS)
            .build()
    }

    /** baseUrl must end in "/". */
    fun createXtreamApi(baseUrl: String): XtreamApi =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(apiClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(XtreamApi::class.java)

    /**
     * Returns the same shared client on every call instead of a new one.
     */
    fun createM3UClient(): OkHttpClient = downloadClient
}
