/*
 * Adds an Xtream playlist as an inactive row, then tries to store its expiry date and stamps the
 * sync time with the current clock. Any exception at any step becomes a failed Result; a row
 * inserted before the failure stays stored.
 */
package com.test.fastplayer.data.repository

import com.test.fastplayer.data.model.Playlist
import com.test.fastplayer.data.model.PlaylistType

/**
 * Add an Xtream playlist. Creates a playlist entry and stores the credentials.
 */
suspend fun PlaylistRepository.addXtreamPlaylistBody(
        name: String,
        portalUrl: String,
        username: String,
        password: String
): Result<Long> {
        try {
            val playlist =
                    Playlist(
                            name = name,
                            type = PlaylistType.XTREAM,
                            portalUrl = portalUrl,
                            username = username,
                            password = password,
                            isActive = false
                    )

            // The id returned by the insert keys every later update, so the insert must run first.
            val playlistId = playlistDao.insertPlaylist(playlist)

            // Fetch expiry date from Xtream API
            val expiryDate = fetchXtreamData(playlistId, portalUrl, username, password)
            // A null expiry skips the update, and the playlist is still added and marked as
            // synced.
            if (expiryDate != null) {
                playlistDao.updateExpiryDate(playlistId, expiryDate)
            }

            // Update sync status
            playlistDao.updateSyncStatus(playlistId, System.currentTimeMillis())

            return Result.success(playlistId)
        } catch (e: Exception) {
            return Result.failure(e)
        }
}
