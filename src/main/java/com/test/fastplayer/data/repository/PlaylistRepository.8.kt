package com.test.fastplayer.data.repository

import com.test.fastplayer.data.local.dao.CategoryDao
import com.test.fastplayer.data.local.dao.ChannelDao
import com.test.fastplayer.data.local.dao.MovieDao
import com.test.fastplayer.data.local.dao.PlaylistDao
import com.test.fastplayer.data.local.dao.SeriesDao
import com.test.fastplayer.data.model.Playlist
import com.test.fastplayer.data.model.PlaylistType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PlaylistRepository(
    private val playlistDao: PlaylistDao,
    private val channelDao: ChannelDao,
    private val categoryDao: CategoryDao,
    private val movieDao: MovieDao,
    private val seriesDao: SeriesDao
) {

    companion object

    /** Refresh an existing playlist: clear ALL old data and reload fresh content from server. */
    suspend fun refreshPlaylist(playlist: Playlist): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // Preserve favourite channel URLs before wiping
            val savedFavoriteUrls = channelDao.getFavoriteStreamUrls(playlist.id)

            // Clear all existing data
            channelDao.deleteChannelsByPlaylist(playlist.id)
            categoryDao.deleteCategoriesByPlaylist(playlist.id)
            movieDao.deleteMoviesByPlaylist(playlist.id)
            seriesDao.deleteSeriesByPlaylist(playlist.id)
            seriesDao.deleteSeasonsByPlaylist(playlist.id)
            seriesDao.deleteEpisodesByPlaylist(playlist.id)

            // Re-fetch fresh data
            when (playlist.type) {
                PlaylistType.M3U -> fetchAndParseM3U(
                    playlistId = playlist.id,
                    url = playlist.url!!
                )
                PlaylistType.XTREAM -> {
                    val expiryDate = fetchXtreamData(
                        playlistId = playlist.id,
                        portalUrl = playlist.portalUrl!!,
                        username = playlist.username!!,
                        password = playlist.password!!
                    )
                    // A null expiry leaves the stored expiry date unchanged.
                    if (expiryDate != null) {
                        playlistDao.updateExpiryDate(playlist.id, expiryDate)
                    }
                }
                else -> {}
            }

            // Restore favourites if any favourite URLs were saved
            if (savedFavoriteUrls.isNotEmpty()) {
                channelDao.restoreFavoritesByStreamUrls(playlist.id, savedFavoriteUrls)
            }

            // Update last sync time and return success
            playlistDao.updateSyncStatus(playlist.id, System.currentTimeMillis())
            Result.success(Unit)
        } catch (e: Exception) {
            // Any failure after the deletes leaves the playlist without its old content.
            Result.failure(e)
        }
    }

    /** Refresh with progress callback for UI feedback */
    suspend fun refreshPlaylistWithProgress(
        playlist: Playlist,
        onProgress: (status: String, progress: Int) -> Unit
    ): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // Save favourite stream URLs BEFORE clearing — used to auto-restore after refresh
            val savedFavoriteUrls = channelDao.getFavoriteStreamUrls(playlist.id)

            onProgress("Clearing old data...", 5)
            channelDao.deleteChannelsByPlaylist(playlist.id)
            categoryDao.deleteCategoriesByPlaylist(playlist.id)
            movieDao.deleteMoviesByPlaylist(playlist.id)
            seriesDao.deleteSeriesByPlaylist(playlist.id)
            seriesDao.deleteSeasonsByPlaylist(playlist.id)
            seriesDao.deleteEpisodesByPlaylist(playlist.id)

            when (playlist.type) {
                PlaylistType.M3U -> {
                    onProgress("Fetching fresh M3U data...", 10)
                    fetchAndParseM3U(
                        playlistId = playlist.id,
                        url = playlist.url!!,
                        onProgress = { status, count ->
                            val progress = when {
                                // Maps the item count onto 20–95 in three bands: 0–4999 gives
                                // 20–59, 5000–9999 gives 60–79, and 10000 or more gives 80–95,
                                // capped at 95. For example, 2500 gives 40 and 7500 gives 70. It
                                // stays below the 96 used for restoring favourites.
                                count < 5000 -> 20 + (count * 40 / 5000)
                                count < 10000 -> 60 + ((count - 5000) * 20 / 5000)
                                else -> 80 + minOf((count - 10000) * 15 / 10000, 15)
                            }
                            onProgress(status, progress)
                        }
                    )
                }
                PlaylistType.XTREAM -> {
                    onProgress("Fetching fresh Xtream data...", 10)
                    val expiryDate = fetchXtreamData(
                        playlistId = playlist.id,
                        portalUrl = playlist.portalUrl!!,
                        username = playlist.username!!,
                        password = playlist.password!!,
                        onProgress = { status, count ->
                            val progress = when {
                                // Same 20–95 mapping as the M3U branch.
                                count < 5000 -> 20 + (count * 40 / 5000)
                                count < 10000 -> 60 + ((count - 5000) * 20 / 5000)
                                else -> 80 + minOf((count - 10000) * 15 / 10000, 15)
                            }
                            onProgress(status, progress)
                        }
                    )
                    if (expiryDate != null) playlistDao.updateExpiryDate(playlist.id, expiryDate)
                }
                else -> {}
            }

            // Auto-restore favourites
            if (savedFavoriteUrls.isNotEmpty()) {
                // This step is skipped when nothing was favourited, so progress jumps from the
                // fetch straight to 98.
                onProgress("Restoring favorites...", 96)
                channelDao.restoreFavoritesByStreamUrls(playlist.id, savedFavoriteUrls)
            }

            // Update last sync time
            onProgress("Finalizing...", 98)
            playlistDao.updateSyncStatus(playlist.id, System.currentTimeMillis())
            onProgress("Complete!", 100)
            Result.success(Unit)

        } catch (e: Exception) {
            Result.failure(e)
        }
    }

}
