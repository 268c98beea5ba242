package com.test.fastplayer.data.repository

import android.util.Log
import com.test.fastplayer.data.local.dao.CategoryDao
import com.test.fastplayer.data.local.dao.ChannelDao
import com.test.fastplayer.data.model.Category
import com.test.fastplayer.data.model.CategoryType
import com.test.fastplayer.data.model.Channel
import com.test.fastplayer.data.remote.RetrofitClient
import com.test.fastplayer.data.remote.XtreamApi

/**
 * Loads Xtream content for one playlist and stores categories and channels through the two DAOs,
 * tagging every row with playlistId.
 */
class PlaylistRepository(
    private val channelDao: ChannelDao,
    private val categoryDao: CategoryDao
) {
    
    /**
     * Fetch data from Xtream API and store in database.
     * Returns the expiry date (as Long timestamp) or null if it is missing or not a number.
     */
    suspend fun fetchXtreamData(playlistId: Long, portalUrl: String, username: String, password: String): Long? {
        Log.d(TAG, "fetchXtreamData: portalUrl=$portalUrl, username=$username")
        
        // Ensure URL ends with /
        val baseUrl = if (portalUrl.endsWith("/")) portalUrl else "$portalUrl/"
        
        // Retrofit rejects a base URL without a trailing slash, which is why the slash is added
        // above.
        val api = RetrofitClient.createXtreamApi(baseUrl)
        
        // Authenticate first
        Log.d(TAG, "Authenticating with Xtream API...")
        val authResponse = api.authenticate(username, password)
        Log.d(TAG, "Auth response: auth=${authResponse.userInfo?.auth}, status=${authResponse.userInfo?.status}")
        
        // A null userInfo or any auth value other than 1 throws here, before anything is written,
        // and the exception reaches the caller.
        if (authResponse.userInfo?.auth != 1) {
            throw Exception("Authentication failed: ${authResponse.userInfo?.message}")
        }
        
        Log.d(TAG, "Authentication successful!")
        
        // Parse expiry date
        val expiryDate = authResponse.userInfo?.expDate?.toLongOrNull()
        Log.d(TAG, "Expiry date: $expiryDate")
        
        // Fetch Live TV
        Log.d(TAG, "Fetching Live TV...")
        // Each section's failures are caught inside its fetcher, so one failed section does not
        // stop the rest or the expiry return.
        fetchLiveStreams(api, playlistId, username, password, baseUrl)
        
        // Fetch VOD
        Log.d(TAG, "Fetching Movies...")
        fetchMovies(api, playlistId, username, password, baseUrl)
        
        // Fetch Series
        Log.d(TAG, "Fetching Series...")
        fetchSeries(api, playlistId, username, password, baseUrl)
        
        Log.d(TAG, "fetchXtreamData completed for playlistId=$playlistId")
        return expiryDate
    }
    
    private suspend fun fetchLiveStreams(
        api: XtreamApi,
        playlistId: Long,
        username: String,
        password: String,
        baseUrl: String
    ) {
        // If streams fail after the categories are inserted, those categories stay stored, and the
        // error is only logged.
        try {
            // Categories
            Log.d(TAG, "Fetching Live categories...")
            val categories = api.getLiveCategories(username, password)
            Log.d(TAG, "Got ${categories.size} Live categories")
            val entities = categories.map {
                Category(
                    playlistId = playlistId,
                    categoryId = it.categoryId,
                    categoryName = it.categoryName ?: "Unknown",
                    type = CategoryType.LIVE
                )
            }
            // Categories are inserted before the channels that refer to them by categoryId.
            categoryDao.insertCategories(entities)
            
            // Streams
            Log.d(TAG, "Fetching Live streams...")
            val streams = api.getLiveStreams(username, password)
            Log.d(TAG, "Got ${streams.size} Live streams (channels)")
            
            // DEBUG: Log first 3 streams with their categoryId
            streams.take(3).forEach { s ->
                Log.d(TAG, "DEBUG STREAM: name=${s.name}, streamId=${s.streamId}, categoryId=${s.categoryId}")
            }
            
            // Missing names become "Unknown", and a null streamId passes an empty string to the
            // URL builder.
            val channels = streams.map { s ->
                val streamUrl = buildXtreamStreamUrl(baseUrl, username, password, s.streamId ?: "", "live")
                Channel(
                    playlistId = playlistId,
                    streamId = s.streamId,
                    name = s.name ?: "Unknown",
                    streamUrl = streamUrl,
                    categoryId = s.categoryId,
                    logoUrl = s.streamIcon,
                    epgChannelId = s.epgChannelId,
                    streamType = s.streamType
                )
            }
            channelDao.insertChannels(channels)
            Log.d(TAG, "Inserted ${channels.size} channels into database")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to fetch live streams: ${e.message}", e)
            // Continue with other content types
        }
    }

}
