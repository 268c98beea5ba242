package com.test.fastplayer.data.repository

import android.util.Log
import com.test.fastplayer.data.local.dao.CategoryDao
import com.test.fastplayer.data.local.dao.ChannelDao
import com.test.fastplayer.data.local.dao.EpisodeDao
import com.test.fastplayer.data.local.dao.MovieDao
import com.test.fastplayer.data.local.dao.PlaylistDao
import com.test.fastplayer.data.local.dao.SeasonDao
import com.test.fastplayer.data.local.dao.SeriesDao
import com.test.fastplayer.data.local.dao.UsageStatsDao
import com.test.fastplayer.data.model.Category
import com.test.fastplayer.data.model.CategoryType
import com.test.fastplayer.data.model.Movie
import com.test.fastplayer.data.model.Playlist
import com.test.fastplayer.data.model.Series
import com.test.fastplayer.data.remote.XtreamApi
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class PlaylistRepository @Inject constructor(
    private val channelDao: ChannelDao,
    private val playlistDao: PlaylistDao,
    private val episodeDao: EpisodeDao,
    private val seasonDao: SeasonDao,
    private val categoryDao: CategoryDao,
    private val movieDao: MovieDao,
    private val seriesDao: SeriesDao,
    private val usageStatsDao: UsageStatsDao
) {

    // ==================== VOD & SERIES (Xtream only) ====================
    
    private suspend fun fetchMovies(
        api: XtreamApi,
        playlistId: Long,
        username: String,
        password: String,
        baseUrl: String
    ) {
        // Any failure is only logged and never rethrown, so the caller cannot tell whether movies
        // were loaded. Inserts that already ran stay stored.
        try {
            Log.d("PlaylistRepository", "Fetching VOD categories...")
            
            // Get VOD categories
            val categories = api.getVodCategories(username, password)
            Log.d("PlaylistRepository", "Got ${categories.size} VOD categories")
            
            val categoryEntities = categories.map { cat ->
                Category(
                    playlistId = playlistId,
                    xtreamCategoryId = cat.categoryId,
                    name = cat.categoryName ?: "Unknown",
                    type = CategoryType.VOD
                )
            }
            // Categories are stored before the stream request, so a failing stream fetch still
            // leaves the VOD categories in place.
            categoryDao.insertCategories(categoryEntities)
            
            // Get VOD streams
            Log.d("PlaylistRepository", "Fetching VOD streams...")
            val streams = api.getVodStreams(username, password)
            Log.d("PlaylistRepository", "Got ${streams.size} VOD streams (movies)")
            
            // A null stream id becomes an empty string in both the stored id and the URL, giving a
            // URL ending in "/.mp4" with the default extension.
            val movieEntities = streams.map { stream ->
                val streamId = stream.streamId ?: ""
                val streamUrl = buildXtreamStreamUrl(baseUrl, username, password, streamId, "movie", stream.containerExtension)
                Movie(
                    playlistId = playlistId,
                    xtreamStreamId = stream.streamId ?: "",
                    name = stream.name ?: "Unknown",
                    streamUrl = streamUrl,
                    poster = stream.streamIcon,
                    categoryId = stream.categoryId,
                    rating = stream.rating
                )
            }
            movieDao.insertMovies(movieEntities)
            Log.d("PlaylistRepository", "Inserted ${movieEntities.size} movies into database")
        } catch (e: Exception) {
            Log.e("PlaylistRepository", "Failed to fetch movies: ${e.message}", e)
        }
    }
    
    private suspend fun fetchSeries(
        api: XtreamApi,
        playlistId: Long,
        username: String,
        password: String,
        baseUrl: String
    ) {
        // Same contract as fetchMovies: errors are logged and swallowed, and series categories
        // stored before a failure are kept.
        try {
            Log.d("PlaylistRepository", "Fetching Series categories...")
            
            // Get Series categories
            val categories = api.getSeriesCategories(username, password)
            Log.d("PlaylistRepository", "Got ${categories.size} Series categories")
            
            val categoryEntities = categories.map { cat ->
                Category(
                    playlistId = playlistId,
                    xtreamCategoryId = cat.categoryId,
                    name = cat.categoryName ?: "Unknown",
                    type = CategoryType.SERIES
                )
            }
            categoryDao.insertCategories(categoryEntities)
            
            // Get Series list
            Log.d("PlaylistRepository", "Fetching Series list...")
            val seriesList = api.getSeries(username, password)
            Log.d("PlaylistRepository", "Got ${seriesList.size} series")
            
            // A null name becomes "Unknown" and a null series id becomes an empty string.
            val seriesEntities = seriesList.map { series ->
                Series(
                    playlistId = playlistId,
                    xtreamSeriesId = series.seriesId ?: "",
                    name = series.name ?: "Unknown",
                    poster = series.cover,
                    backdrop = series.backdropPath?.firstOrNull(),
                    categoryId = series.categoryId,
                    plot = series.plot,
                    rating = series.rating,
                    releaseDate = series.releaseDate,
                    genre = series.genre,
                    cast = series.cast,
                    director = series.director
                )
            }
            seriesDao.insertSeries(seriesEntities)
            Log.d("PlaylistRepository", "Inserted ${seriesEntities.size} series into database")
        } catch (e: Exception) {
            Log.e("PlaylistRepository", "Failed to fetch series: ${e.message}", e)
        }
    }
    
    /**
     * Build Xtream stream URL
     * Live: http://host:port/live/username/password/streamId.ts
     * Movie: http://host:port/movie/username/password/streamId.extension
     */
    private fun buildXtreamStreamUrl(
        baseUrl: String,
        username: String,
        password: String,
        streamId: String,
        type: String,
        extension: String? = null
    ): String {
        val cleanBaseUrl = baseUrl.trimEnd('/')
        // Live streams always end in ".ts". Any other type string is used as the path segment and
        // gets no extension.
        val url = when (type) {
            "live" -> "$cleanBaseUrl/live/$username/$password/$streamId.ts"
            "movie" -> {
                // Movies without a container extension fall back to "mp4", so a stream "42"
                // becomes ".../movie/user/pass/42.mp4".
                val ext = extension ?: "mp4"
                "$cleanBaseUrl/movie/$username/$password/$streamId.$ext"
            }
            else -> "$cleanBaseUrl/$type/$username/$password/$streamId"
        }
        // The URL embeds the credentials, so it is not written to the log
        Log.d("PlaylistRepository", "Built stream URL (type=$type, streamId=$streamId)")
        return url
    }

    // ==================== SERIES DETAILS ====================

    suspend fun fetchSeriesDetails(playlist: Playlist, seriesId: Long, xtreamSeriesId: String): Unit = withContext(Dispatchers.IO) {
        // Runs on Dispatchers.IO so the network and database work stays off the caller's thread.
        fetchSeriesDetailsBlock(playlist, xtreamSeriesId, this@PlaylistRepository, seriesId)
    }

    // ==================== SYNC HELPERS ====================

    suspend fun syncPlaylistIfNeeded(playlist: Playlist): Result<Unit> = withContext(Dispatchers.IO) {
        // Also moved to Dispatchers.IO. The Result reports the outcome of the block, not of the
        // VOD helpers, which never throw.
        syncPlaylistIfNeededBlock(playlist, this@PlaylistRepository)
    }
}
