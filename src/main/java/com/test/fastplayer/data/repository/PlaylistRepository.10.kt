package com.test.fastplayer.data.repository

import android.util.Log
import com.test.fastplayer.data.local.dao.CategoryDao
import com.test.fastplayer.data.local.dao.ChannelDao
import com.test.fastplayer.data.local.dao.MovieDao
import com.test.fastplayer.data.model.Category
import com.test.fastplayer.data.model.CategoryType
import com.test.fastplayer.data.model.Channel
import com.test.fastplayer.data.model.Movie
import com.test.fastplayer.data.remote.XtreamApi
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class PlaylistRepository(
    private val channelDao: ChannelDao,
    private val categoryDao: CategoryDao,
    private val movieDao: MovieDao
) {

    private data class XtreamCredentials(
        val baseUrl: String,
        val username: String,
        val password: String
    )

    /**
     * Returns null when the URL cannot be parsed or either credential is missing or blank. Query
     * names match in any case, so "USERNAME" or "Password" are accepted.
     */
    private fun parseXtreamCredentialsFromM3UUrl(url: String): XtreamCredentials? {
        val httpUrl = url.toHttpUrlOrNull() ?: return null
        val username = httpUrl.queryParameterNames.firstOrNull { it.equals("username", ignoreCase = true) }
            ?.let { httpUrl.queryParameter(it) }
        val password = httpUrl.queryParameterNames.firstOrNull { it.equals("password", ignoreCase = true) }
            ?.let { httpUrl.queryParameter(it) }

        if (username.isNullOrBlank() || password.isNullOrBlank()) return null

        val scheme = httpUrl.scheme
        val host = httpUrl.host
        val port = httpUrl.port
        val portPart = if ((scheme == "http" && port == 80) || (scheme == "https" && port == 443)) "" else ":$port"
        val baseUrl = "$scheme://$host$portPart/"

        return XtreamCredentials(baseUrl = baseUrl, username = username, password = password)
    }

    private suspend fun fetchLiveStreamsWithProgress(
        api: XtreamApi,
        playlistId: Long,
        username: String,
        password: String,
        baseUrl: String,
        onProgress: (String, Int) -> Unit
    ) {
        // Any failure is logged and swallowed, so the caller gets no error and the final 100 is
        // never reported.
        try {
            onProgress("live", 0)

            // Get categories first
            val categories = api.getLiveCategories(username, password)
            val categoryEntities = categories.map { cat ->
                Category(
                    playlistId = playlistId,
                    categoryId = cat.categoryId,
                    name = cat.categoryName ?: "Unknown",
                    type = CategoryType.LIVE
                )
            }
            // Categories are stored before streams are requested, so they stay in the database
            // even if the stream fetch below fails.
            categoryDao.insertCategories(categoryEntities)

            onProgress("live", 20)

            // Get all live streams
            val streams = api.getLiveStreams(username, password)
            val totalStreams = streams.size

            // Progress runs 0 to 20 for categories and 20 to 100 for streams. An empty list skips
            // this lambda, so there is no division by zero.
            val channels = streams.mapIndexed { index, stream ->
                // Report progress periodically
                if (index % 100 == 0) {
                    // For example, index 500 of 1000 streams gives 20 + 0.5 * 80 = 60.
                    val progressPercent = 20 + ((index.toFloat() / totalStreams) * 80).toInt()
                    onProgress("live", progressPercent.coerceAtMost(100))
                }

                // A missing stream id still yields a URL built with an empty id. The channel
                // itself keeps the null id.
                val streamId = stream.streamId ?: ""
                val streamUrl = buildXtreamStreamUrl(baseUrl, username, password, streamId, "live")
                Channel(
                    playlistId = playlistId,
                    channelId = stream.streamId,
                    name = stream.name ?: "Unknown",
                    streamUrl = streamUrl,
                    groupId = stream.categoryId,
                    logoUrl = stream.streamIcon,
                    epgChannelId = stream.epgChannelId,
                    streamType = stream.streamType
                )
            }
            channelDao.insertChannels(channels)

            onProgress("live", 100)
        } catch (e: Exception) {
            Log.e("PlaylistRepository", "Failed to fetch live streams: ${e.message}")
        }
    }

    private suspend fun fetchMoviesWithProgress(
        api: XtreamApi,
        playlistId: Long,
        username: String,
        password: String,
        baseUrl: String,
        onProgress: (String, Int) -> Unit
    ) {
        // As with live streams, errors end the fetch silently after logging, leaving any
        // categories already inserted.
        try {
            onProgress("movies", 0)

            // Get VOD categories
            Log.d("PlaylistRepository", "fetchMoviesWithProgress: Fetching VOD categories...")
            val categories = api.getVodCategories(username, password)
            Log.d("PlaylistRepository", "Got ${categories.size} VOD categories")
            val categoryEntities = categories.map { cat ->
                Category(
                    playlistId = playlistId,
                    categoryId = cat.categoryId,
                    name = cat.categoryName ?: "Unknown",
                    type = CategoryType.VOD
                )
            }
            categoryDao.insertCategories(categoryEntities)

            onProgress("movies", 20)

            // Get all VOD streams (movies)
            Log.d("PlaylistRepository", "fetchMoviesWithProgress: Fetching VOD streams...")
            val streams = api.getVodStreams(username, password)
            Log.d("PlaylistRepository", "Got ${streams.size} VOD streams (movies)")
            val totalStreams = streams.size

            val movies = streams.mapIndexed { index, stream ->
                if (index % 100 == 0) {
                    val progressPercent = 20 + ((index.toFloat() / totalStreams) * 80).toInt()
                    onProgress("movies", progressPercent.coerceAtMost(100))
                }

                // Unlike channels, a movie stores an empty string rather than null when the id is
                // missing.
                val streamId = stream.streamId ?: ""
                val streamUrl = buildXtreamStreamUrl(baseUrl, username, password, streamId, "movie", stream.containerExtension)
                Movie(
                    playlistId = playlistId,
                    streamId = stream.streamId ?: "",
                    name = stream.name ?: "Unknown",
                    streamUrl = streamUrl,
                    logoUrl = stream.streamIcon,
                    categoryId = stream.categoryId,
                    rating = stream.rating
                )
            }
            movieDao.insertMovies(movies)
            Log.d("PlaylistRepository", "Inserted ${movies.size} movies into database")

            onProgress("movies", 100)
        } catch (e: Exception) {
            Log.e("PlaylistRepository", "Failed to fetch movies: ${e.message}", e)
        }
    }

}
