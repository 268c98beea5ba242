package com.test.fastplayer.data.repository

import android.content.Context
import android.util.Log
import com.test.fastplayer.data.local.AppDatabase
import com.test.fastplayer.data.local.dao.CategoryDao
import com.test.fastplayer.data.local.dao.ChannelDao
import com.test.fastplayer.data.local.dao.PlaylistDao
import com.test.fastplayer.data.model.Category
import com.test.fastplayer.data.model.CategoryType
import com.test.fastplayer.data.model.PlaylistType
import com.test.fastplayer.data.parser.M3UParser
import com.test.fastplayer.data.remote.RetrofitClient
import kotlinx.coroutines.delay
import okhttp3.Request
import java.io.BufferedReader

class PlaylistRepository(private val context: Context) {

    private val database = AppDatabase.getDatabase(context)
    private val playlistDao: PlaylistDao = database.playlistDao()
    private val channelDao: ChannelDao = database.channelDao()
    private val categoryDao: CategoryDao = database.categoryDao()
    
    /**
     * Fetch and parse M3U - ALWAYS tries Xtream API first if credentials can be extracted
     * Falls back to raw M3U download if Xtream API fails
     */
    suspend fun fetchAndParseM3U(playlistId: Long, url: String) {
        // ALWAYS try Xtream API first if URL has credentials
        val xtreamCreds = parseXtreamCredentialsFromM3UUrl(url)
        if (xtreamCreds != null) {
            try {
                Log.d("PlaylistRepository", "M3U URL has Xtream credentials, trying Xtream API first")
                
                // Try Xtream API
                fetchXtreamData(playlistId, xtreamCreds.baseUrl, xtreamCreds.username, xtreamCreds.password)
                
                // If Xtream API succeeded, update playlist type and save credentials
                playlistDao.updatePlaylistTypeAndCredentials(
                    playlistId,
                    PlaylistType.XTREAM,
                    xtreamCreds.baseUrl,
                    xtreamCreds.username,
                    xtreamCreds.password
                )
                // Type and credentials are stored only after the Xtream fetch returned without
                // throwing. Returning here skips the raw download.
                return
            } catch (e: Exception) {
                // Any exception from either Xtream call lands here, and the raw M3U URL is then
                // tried.
                Log.w("PlaylistRepository", "Xtream API failed, falling back to raw M3U download: ${e.message}")
                // Fall through to raw M3U download fallback
            }
        }
        
        // Fallback: Download raw M3U (for non-Xtream URLs or when Xtream API fails)
        val client = RetrofitClient.createM3UClient()
        
        val request = Request.Builder()
            .url(url)
            .build()
        
        // Up to three download attempts in total. Any exception inside the loop counts as one
        // attempt.
        var retryCount = 0
        val maxRetries = 3
        var lastException: Exception? = null
        
        while (retryCount < maxRetries) {
            try {
                val response = client.newCall(request).execute()
                response.use {
                    if (!it.isSuccessful) {
                        throw Exception("Failed to fetch M3U: ${it.code}")
                    }
                    
                    val body = it.body ?: throw Exception("Empty M3U response")
                    
                    // Parse M3U with streaming parser
                    val parser = M3UParser()
                    // Get BufferedReader from Reader - charStream() returns Reader
                    val reader = body.charStream()
                    // Wraps the reader only when it is not already buffered, so it is never
                    // buffered twice.
                    val bufferedReader = if (reader is BufferedReader) {
                        reader
                    } else {
                        BufferedReader(reader, 8192)
                    }
                    // Closing the reader closes the body stream before the response itself is
                    // closed.
                    val playlist = bufferedReader.use { r -> parser.parse(r, playlistId) }
                    
                    // An empty channel list is thrown and caught below, so it is retried like a
                    // network failure and can end as the final exception.
                    if (playlist.channels.isEmpty()) {
                        throw Exception("Empty M3U content - no channels found")
                    }
                    
                    // Insert channels
                    channelDao.insertChannels(playlist.channels)
                    
                    // Insert categories
                    val categoryEntities = playlist.categories.map { categoryName ->
                        Category(
                            playlistId = playlistId,
                            categoryId = null,
                            name = categoryName,
                            type = CategoryType.LIVE
                        )
                    }
                    categoryDao.insertCategories(categoryEntities)
                    
                    // Store EPG URL if found
                    if (!playlist.epgUrl.isNullOrBlank()) {
                        Log.d("PlaylistRepository", "EPG URL detected: ${playlist.epgUrl}")
                        playlistDao.updateEpgUrl(playlistId, playlist.epgUrl)
                    }
                    
                    // Returning from inside use still closes the response first.
                    return
                }
            } catch (e: Exception) {
                lastException = e
                retryCount++
                Log.w("PlaylistRepository", "M3U fetch attempt $retryCount failed: ${e.message}")
                if (retryCount < maxRetries) {
                    // Linear backoff: 1000 ms after the first failure and 2000 ms after the
                    // second. No wait follows the last attempt.
                    delay(1000L * retryCount)
                }
            }
        }
        
        // After three failed attempts the last exception is rethrown. The generic message covers a
        // null lastException.
        throw lastException ?: Exception("Failed to fetch M3U after $maxRetries attempts")
    }

}
