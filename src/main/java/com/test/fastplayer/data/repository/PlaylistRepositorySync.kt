package com.test.fastplayer.data.repository

import com.test.fastplayer.data.model.Playlist
import com.test.fastplayer.data.model.PlaylistType
import kotlinx.coroutines.sync.withLock

internal suspend fun PlaylistRepository.runPlaylistSync(playlist: Playlist): Result<Unit> {
    // Skip playlists that are already synced or currently being synced elsewhere
    val shouldSync = syncMutex.withLock {
        if (syncingPlaylists.contains(playlist.id)) {
            false
        } else if (!playlist.isSynced()) {
            syncingPlaylists.add(playlist.id)
            true
        } else {
            false
        }
    }
    // A skipped playlist still reports success.
    if (!shouldSync) return Result.success(Unit)

    return try {
        when (playlist.type) {
            PlaylistType.M3U -> {
                // A missing url throws here and comes back as a failure.
                fetchAndParseM3U(playlist.id, playlist.url!!)
            }
            PlaylistType.XTREAM -> {
                val expiryDate = fetchXtreamData(
                    playlist.id,
                    playlist.portalUrl!!,
                    playlist.username!!,
                    playlist.password!!
                )
                if (expiryDate != null) {
                    playlistDao.updateExpiryDate(playlist.id, expiryDate)
                }
            }
            else -> {}
        }
        playlistDao.updateSyncStatus(playlist.id, System.currentTimeMillis())
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    } finally {
        // Runs on failure and cancellation too, so the id is always released and a later call can
        // retry.
        syncMutex.withLock {
            syncingPlaylists.remove(playlist.id)
        }
    }
}
