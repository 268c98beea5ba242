/*
 * Fills in a missing expiry date for an Xtream playlist by authenticating against its portal and
 * storing the returned value. Other playlist types, playlists that already have an expiry, and
 * playlists lacking a portal URL, username or password are returned unchanged.
 */
package com.test.fastplayer.data.repository

import android.util.Log

import com.test.fastplayer.data.model.Playlist
import com.test.fastplayer.data.model.PlaylistType
import com.test.fastplayer.data.remote.RetrofitClient

suspend fun PlaylistRepository.fetchExpiryIfMissingBody(playlist: Playlist): Playlist? {
        if (playlist.type != PlaylistType.XTREAM) return playlist
        if (playlist.expiryDate != null) return playlist

        val portalUrl = playlist.portalUrl
        if (portalUrl.isNullOrEmpty()) return playlist
        val username = playlist.username
        if (username.isNullOrEmpty()) return playlist
        val password = playlist.password
        if (password.isNullOrEmpty()) return playlist

        try {
            val baseUrl = if (portalUrl.endsWith("/")) portalUrl else "$portalUrl/"
            val api = RetrofitClient.createXtreamApi(baseUrl)
            val response = api.authenticate(username, password)

            // A missing user info or expDate, or text that is not a whole number, gives null and
            // skips the update.
            val expDate = response.userInfo?.expDate?.toLongOrNull()
            if (expDate != null) {
                playlistDao.updateExpiryDate(playlist.id, expDate)
                // Returns the DAO's active playlist, which can be null, rather than the input
                // playlist.
                return playlistDao.getActivePlaylist()
            }
        } catch (e: Exception) {
            // The error is only logged, so the caller gets the unchanged input.
            Log.w("PlaylistRepository", "Failed to fetch expiry date: ${e.message}")
        }

        return playlist
}
