package com.test.fastplayer.data.repository

import android.util.Log
import com.test.fastplayer.data.model.Playlist
import com.test.fastplayer.data.model.PlaylistType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Refresh playlist with progress tracking
 * Progress callback: (phase: String, progress: Int) -> Unit
 */
suspend fun PlaylistRepository.refreshPlaylistWithProgress(
    playlist: Playlist,
    onProgress: (phase: String, progress: Int) -> Unit
): Result<Unit> = withContext(Dispatchers.IO) {
    try {
        Log.d("PlaylistRepository", "refreshPlaylistWithProgress: playlist=${playlist.name}, type=${playlist.type}")
        Log.d("PlaylistRepository", "Playlist details: portalUrl=${playlist.portalUrl}, username=${playlist.username}, url=${playlist.url}")
        
        // Save favorite stream URLs before clearing
        val favoriteStreamUrls = channelDao.getFavoriteStreamUrls(playlist.id)
        Log.d("PlaylistRepository", "Preserving ${favoriteStreamUrls.size} favorite channels")
        
        // Clear existing data
        Log.d("PlaylistRepository", "Clearing existing data for playlist ${playlist.id}")
        // These deletes run before the URL and credential checks and before the fetch, so a failed
        // validation or fetch leaves the playlist empty and returns a failure.
        channelDao.deleteChannelsByPlaylist(playlist.id)
        categoryDao.deleteCategoriesByPlaylist(playlist.id)
        movieDao.deleteMoviesByPlaylist(playlist.id)
        seriesDao.deleteSeriesByPlaylist(playlist.id)
        seriesDao.deleteSeasonsByPlaylist(playlist.id)
        seriesDao.deleteEpisodesByPlaylist(playlist.id)
        
        // For any other type, the data is still cleared and the sync timestamp still updated, but
        // nothing is fetched.
        when (playlist.type) {
            PlaylistType.M3U -> {
                val url = playlist.url
                if (url.isNullOrEmpty()) {
                    throw Exception("M3U URL is empty")
                }
                // M3U reports only the "live" phase, at 0 and 100, with nothing in between.
                onProgress("live", 0)
                fetchAndParseM3U(playlist.id, url)
                onProgress("live", 100)
            }
            PlaylistType.XTREAM -> {
                val portalUrl = playlist.portalUrl
                if (portalUrl.isNullOrEmpty()) {
                    throw Exception("Xtream portal URL is empty")
                }
                val username = playlist.username
                if (username.isNullOrEmpty()) {
                    throw Exception("Xtream username is empty")
                }
                val password = playlist.password
                if (password.isNullOrEmpty()) {
                    throw Exception("Xtream password is empty")
                }
                
                // Progress is reported by the fetch itself; it returns the account expiry date if known
                val expiryDate = fetchXtreamDataWithProgress(
                    playlistId = playlist.id,
                    portalUrl = portalUrl,
                    username = username,
                    password = password,
                    onProgress = onProgress
                )
                // A null expiry leaves the stored expiry date unchanged.
                expiryDate?.let { 
                    playlistDao.updateExpiryDate(playlist.id, it) 
                }
            }
            else -> { /* Other playlist types are not fetched here */ }
        }
        
        // Restore favorite channels
        if (favoriteStreamUrls.isNotEmpty()) {
            // Favorites are matched by stream URL, captured before the deletes, so they can be
            // reapplied to the re-fetched channel rows.
            channelDao.restoreFavoritesByStreamUrls(playlist.id, favoriteStreamUrls)
            Log.d("PlaylistRepository", "Restored ${favoriteStreamUrls.size} favorite channels")
        }
        
        // Update sync timestamp
        playlistDao.updateSyncStatus(playlist.id, System.currentTimeMillis())
        
        Log.d("PlaylistRepository", "refreshPlaylistWithProgress completed successfully")
        Result.success(Unit)
    } catch (e: Exception) {
        // Every exception, including the empty-field checks, ends here, so the sync timestamp is
        // not updated.
        Log.e("PlaylistRepository", "refreshPlaylistWithProgress failed: ${e.message}", e)
        Result.failure(e)
    }
}
