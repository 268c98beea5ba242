package com.test.fastplayer.data.repository

import android.util.Log
import com.test.fastplayer.data.local.dao.CategoryDao
import com.test.fastplayer.data.local.dao.ChannelDao
import com.test.fastplayer.data.local.dao.SeriesDao
import com.test.fastplayer.data.model.Category
import com.test.fastplayer.data.model.CategoryType
import com.test.fastplayer.data.model.Channel
import com.test.fastplayer.data.model.Playlist
import com.test.fastplayer.data.model.Series
import com.test.fastplayer.data.remote.XtreamApi
import com.test.fastplayer.license.PlaylistItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PlaylistRepository(
    private val channelDao: ChannelDao,
    private val categoryDao: CategoryDao,
    private val seriesDao: SeriesDao
) {

    companion object {
        private const val TAG = "PlaylistRepository"
    }

    private data class XtreamCredentials(
        val baseUrl: String,
        val username: String,
        val password: String
    )

    private suspend fun fetchSeriesWithProgress(
        api: XtreamApi,
        playlistId: Long,
        username: String,
        password: String,
        baseUrl: String,
        onProgress: (String, Int) -> Unit
    ) {
        /**
         * Any failure is logged and swallowed: the caller gets no error and never sees progress
         * 100 for series.
         */
        try {
            // Fetch series categories
            onProgress("series", 0)
            Log.d(TAG, "fetchSeriesWithProgress: Fetching Series categories...")
            val seriesCategoriesResponse = api.getSeriesCategories(username, password)
            Log.d(TAG, "Got ${seriesCategoriesResponse.size} Series categories")
            val seriesCategories = seriesCategoriesResponse.map { dto ->
                Category(
                    playlistId = playlistId,
                    categoryId = dto.categoryId,
                    categoryName = dto.categoryName ?: "Unknown",
                    categoryType = CategoryType.SERIES
                )
            }
            // Categories are stored before the series list is fetched, so a later failure leaves
            // these categories saved without their series.
            categoryDao.insertCategories(seriesCategories)

            // Fetch series
            onProgress("series", 20)
            Log.d(TAG, "fetchSeriesWithProgress: Fetching Series list...")
            val seriesApiResponse = api.getSeries(username, password)
            Log.d(TAG, "Got ${seriesApiResponse.size} series")
            val totalSeries = seriesApiResponse.size
            val series = seriesApiResponse.mapIndexed { index, dto ->
                if (index % 50 == 0) {
                    // Progress maps the series list onto 20–100 and is reported once every 50
                    // items, for example index 50 of 200 gives 20 + 0.25 × 80 = 40. An empty list
                    // never runs this lambda, so totalSeries of zero is never divided by.
                    val progress = 20 + ((index.toFloat() / totalSeries) * 80).toInt()
                    onProgress("series", progress.coerceAtMost(100))
                }
                Series(
                    playlistId = playlistId,
                    seriesId = dto.seriesId ?: "",
                    name = dto.name ?: "Unknown",
                    cover = dto.cover,
                    backdropPath = dto.backdropPath?.firstOrNull(),
                    categoryId = dto.categoryId,
                    plot = dto.plot,
                    rating = dto.rating,
                    releaseDate = dto.releaseDate,
                    genre = dto.genre,
                    cast = dto.cast,
                    director = dto.director
                )
            }
            seriesDao.insertSeries(series)
            Log.d(TAG, "Inserted ${series.size} series into database")
            onProgress("series", 100)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to fetch series: ${e.message}", e)
        }
    }

    suspend fun toggleChannelFavorite(channel: Channel) {
        withContext(Dispatchers.IO) {
            // The new flag is the negation of the passed channel's isFavorite, not of the value
            // currently stored.
            channelDao.updateFavoriteStatus(channel.id, !channel.isFavorite)
        }
    }

    suspend fun syncServerPlaylists(serverPlaylists: List<PlaylistItem>): Int = withContext(Dispatchers.IO) {
        syncServerPlaylistsWork(serverPlaylists)
    }

    /**
     * Only "m3u" and "xtream" are compared; any other type always counts as unchanged. For xtream,
     * the server host is compared with the local portalUrl.
     */
    private fun hasPlaylistDataChanged(local: Playlist, server: PlaylistItem): Boolean {
        return when (server.playlistType) {
            "m3u" -> local.url != server.url
            "xtream" -> {
                local.portalUrl != server.xtreamHost ||
                local.username != server.xtreamUsername ||
                local.password != server.xtreamPassword
            }
            else -> false
        }
    }
}
