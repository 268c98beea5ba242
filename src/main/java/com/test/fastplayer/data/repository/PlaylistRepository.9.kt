package com.test.fastplayer.data.repository

import android.util.Log
import com.test.fastplayer.data.local.dao.CategoryDao
import com.test.fastplayer.data.local.dao.ChannelDao
import com.test.fastplayer.data.model.Category
import com.test.fastplayer.data.model.CategoryType
import com.test.fastplayer.data.model.Channel
import com.test.fastplayer.data.remote.RetrofitClient

// Xtream portal flows: authenticate against a server, then load live, movie and series
// content with progress reporting, and the live-only import of categories and channels.
class PlaylistRepository(
    private val channelDao: ChannelDao,
    private val categoryDao: CategoryDao
) {

    /**
     * Fetch Xtream data with progress callbacks
     */
    suspend fun fetchXtreamDataWithProgress(
        playlistId: Long,
        portalUrl: String,
        username: String,
        password: String,
        onProgress: (status: String, total: Int) -> Unit
    ): Long? {
        Log.d(TAG, "fetchXtreamDataWithProgress: portalUrl=$portalUrl, username=$username")

        // Retrofit rejects a base URL without a trailing "/", so one is added only when missing.
        // The same value is used to build stream URLs.
        val baseUrl = if (portalUrl.endsWith("/")) portalUrl else "$portalUrl/"
        val api = RetrofitClient.createXtreamApi(baseUrl)

        // Authenticate
        Log.d(TAG, "Authenticating...")
        val authResponse = api.authenticate(username, password)
        Log.d(TAG, "Auth response: auth=${authResponse.userInfo?.auth}, status=${authResponse.userInfo?.status}")

        // A missing userInfo or auth also lands here, so anything but an explicit 1 aborts before
        // any content is fetched.
        if (authResponse.userInfo?.auth != 1) {
            throw Exception("Authentication failed: ${authResponse.userInfo?.message}")
        }
        Log.d(TAG, "Authentication successful!")

        // A missing or non-numeric expDate gives null, which is returned as is. Callers must treat
        // null as "unknown", not as a failure.
        val expiryDate = authResponse.userInfo?.expDate?.toLongOrNull()
        Log.d(TAG, "Expiry date: $expiryDate")

        // Fetch Live TV with progress
        Log.d(TAG, "Fetching Live TV with progress...")
        // The three loads run one after another. An exception in one skips the later ones, and
        // what earlier steps stored is not rolled back.
        fetchLiveStreamsWithProgress(api, playlistId, username, password, baseUrl, onProgress)

        // Fetch Movies with progress
        Log.d(TAG, "Fetching Movies with progress...")
        fetchMoviesWithProgress(api, playlistId, username, password, baseUrl, onProgress)

        // Fetch Series with progress
        Log.d(TAG, "Fetching Series with progress...")
        fetchSeriesWithProgress(api, playlistId, username, password, baseUrl, onProgress)

        Log.d(TAG, "fetchXtreamDataWithProgress completed!")
        return expiryDate
    }

    /**
     * Fetch only live channels from Xtream portal
     */
    private suspend fun fetchXtreamLiveOnly(
        playlistId: Long,
        portalUrl: String,
        username: String,
        password: String
    ) {
        val baseUrl = if (portalUrl.endsWith("/")) portalUrl else "$portalUrl/"
        val api = RetrofitClient.createXtreamApi(baseUrl)

        // Authenticate
        val authResponse = api.authenticate(username, password)
        if (authResponse.userInfo?.auth != 1) {
            throw Exception("Authentication failed: ${authResponse.userInfo?.message}")
        }

        // Fetch only Live TV (no movies/series)
        // Live Categories
        val liveCategories = api.getLiveCategories(username, password)
        // A missing category name is stored as "Unknown" rather than null.
        categoryDao.insertCategories(liveCategories.map {
            Category(
                playlistId = playlistId,
                categoryId = it.categoryId,
                categoryName = it.categoryName ?: "Unknown",
                categoryType = CategoryType.LIVE
            )
        })

        // Live Streams
        val liveStreams = api.getLiveStreams(username, password)
        // A null streamId still yields a Channel. The URL is built with an empty id, while
        // streamId itself stays null.
        channelDao.insertChannels(liveStreams.map {
            Channel(
                playlistId = playlistId,
                streamId = it.streamId,
                name = it.name ?: "Unknown",
                streamUrl = buildXtreamStreamUrl(baseUrl, username, password, it.streamId ?: "", "live"),
                categoryId = it.categoryId,
                logoUrl = it.streamIcon,
                epgChannelId = it.epgChannelId,
                sourceType = it.streamType
            )
        })
    }

    companion object {
        private const val TAG = "PlaylistRepository"
    }

}
