package com.test.fastplayer.data.repository

import android.util.Log
import com.test.fastplayer.data.local.dao.PlaylistDao
import com.test.fastplayer.data.model.Playlist
import com.test.fastplayer.data.model.PlaylistType
import com.test.fastplayer.license.PlaylistItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PlaylistRepository(

) {
    
    /**
     * Sync playlists from server - adds new ones, updates existing ones, and removes server playlists not in response
     */
    suspend fun syncServerPlaylists(serverPlaylists: List<PlaylistItem>) = withContext(Dispatchers.IO) {
        Log.d(TAG, "Syncing ${serverPlaylists.size} server playlists")
        
        // Get server-managed playlist IDs from response
        val serverPlaylistIds = serverPlaylists.map { it.id }
        
        // Remove server playlists that are no longer in the response
        if (serverPlaylistIds.isNotEmpty()) {
            // An empty response skips this delete, so it never removes any server playlist; only a
            // non-empty list prunes rows whose server ID is absent.
            playlistDao.deleteServerPlaylistsNotIn(serverPlaylistIds)
        }
        
        // Sync each server playlist
        serverPlaylists.forEach { serverPlaylist ->
            try {
                // Check if playlist with this server ID already exists
                val existingPlaylist = playlistDao.getPlaylistByServerId(serverPlaylist.id)
                
                // Rows are matched by server ID, not by name, so a renamed server playlist updates
                // in place rather than being inserted again.
                if (existingPlaylist == null) {
                    // Insert new server playlist
                    val playlist = Playlist(
                        name = serverPlaylist.name,
                        type = if (serverPlaylist.playlistType == "xtream") PlaylistType.XTREAM else PlaylistType.M3U,
                        url = serverPlaylist.url,
                        xtreamHost = serverPlaylist.xtreamHost,
                        xtreamUsername = serverPlaylist.xtreamUsername,
                        xtreamPassword = serverPlaylist.xtreamPassword,
                        isActive = serverPlaylist.isActive,
                        isSynced = false,
                        serverPlaylistId = serverPlaylist.id,
                        isProtected = serverPlaylist.isProtected
                    )
                    
                    // The returned row ID is reused below for activation, the content fetch and
                    // the status updates.
                    val playlistId = playlistDao.insertPlaylist(playlist)
                    Log.d(TAG, "Added new server playlist: ${serverPlaylist.name} (id: $playlistId)")
                    
                    // If this server playlist is active, make sure others are deactivated
                    if (serverPlaylist.isActive) {
                        // The new row was inserted with isActive already true, and this call
                        // clears it too, so activatePlaylist must come after it to leave exactly
                        // one active row.
                        playlistDao.deactivateAllPlaylists()
                        playlistDao.activatePlaylist(playlistId)
                    }
                    
                    // Print all server playlist data
                    Log.d(TAG, "=== SERVER PLAYLIST DATA ===")
                    Log.d(TAG, "Name: ${serverPlaylist.name}")
                    Log.d(TAG, "Type: ${serverPlaylist.playlistType}")
                    Log.d(TAG, "Xtream Host: '${serverPlaylist.xtreamHost}'")
                    Log.d(TAG, "Xtream Username: '${serverPlaylist.xtreamUsername}'")
                    Log.d(TAG, "Xtream Password: '***'")
                    Log.d(TAG, "M3U URL: '${serverPlaylist.url}'")
                    Log.d(TAG, "=== END SERVER PLAYLIST DATA ===")
                    
                    // Automatically fetch content for newly added server playlists
                    try {
                        // Any type other than "xtream" is stored as M3U, but only the exact string
                        // "m3u" is fetched as M3U; other types end in the warning branch.
                        if (serverPlaylist.playlistType == "xtream" && 
                            !serverPlaylist.xtreamHost.isNullOrEmpty() &&
                            !serverPlaylist.xtreamUsername.isNullOrEmpty() &&
                            !serverPlaylist.xtreamPassword.isNullOrEmpty()) {
                            
                            Log.d(TAG, "Auto-fetching Xtream content for: ${serverPlaylist.name}")
                            val expiryDate = fetchXtreamData(
                                playlistId,
                                serverPlaylist.xtreamHost,
                                serverPlaylist.xtreamUsername,
                                serverPlaylist.xtreamPassword
                            )
                            
                            // Update expiry date and sync status
                            expiryDate?.let { playlistDao.updateExpiryDate(playlistId, it) }
                            // This runs only if the fetch returned without throwing. The expiry
                            // date is written only when one came back non-null.
                            playlistDao.updateSyncStatus(playlistId, System.currentTimeMillis())
                            
                            Log.d(TAG, "Xtream content fetch completed for: ${serverPlaylist.name}")
                        } else if (serverPlaylist.playlistType == "m3u" && !serverPlaylist.url.isNullOrEmpty()) {
                            Log.d(TAG, "Auto-fetching M3U content for: ${serverPlaylist.name}")
                            fetchAndParseM3U(playlistId, serverPlaylist.url)
                            playlistDao.updateSyncStatus(playlistId, System.currentTimeMillis())
                            Log.d(TAG, "M3U content fetch completed for: ${serverPlaylist.name}")
                        } else {
                            Log.w(TAG, "Cannot auto-fetch: missing credentials or URL for ${serverPlaylist.name}")
                        }
                    } catch (e: Exception) {
                        // A failed fetch is caught here, so the inserted row stays and the outer
                        // loop goes on.
                        Log.e(TAG, "Failed to auto-fetch content for ${serverPlaylist.name}: ${e.message}", e)
                    }
                } else {
                    // Update existing server playlist if needed
                    val needsUpdate = existingPlaylist.name != serverPlaylist.name ||
                        existingPlaylist.isActive != serverPlaylist.isActive ||
                        existingPlaylist.isProtected != serverPlaylist.isProtected ||
                        hasPlaylistDataChanged(existingPlaylist, serverPlaylist)
                    
                    if (needsUpdate) {
                        // copy keeps the row ID and every field not listed. isSynced is reset, but
                        // no content is fetched on this path.
                        val updatedPlaylist = existingPlaylist.copy(
                            name = serverPlaylist.name,
                            isActive = serverPlaylist.isActive,
                            isProtected = serverPlaylist.isProtected,
                            type = if (serverPlaylist.playlistType == "xtream") PlaylistType.XTREAM else PlaylistType.M3U,
                            url = serverPlaylist.url,
                            xtreamHost = serverPlaylist.xtreamHost,
                            xtreamUsername = serverPlaylist.xtreamUsername,
                            xtreamPassword = serverPlaylist.xtreamPassword,
                            isSynced = false
                        )
                        playlistDao.updatePlaylist(updatedPlaylist)
                        Log.d(TAG, "Updated server playlist: ${serverPlaylist.name}")
                    }
                    
                    // If this server playlist is active, make it the only active playlist
                    if (serverPlaylist.isActive && !existingPlaylist.isActive) {
                        // Runs only on an inactive-to-active change. The update above may already
                        // have set isActive, so this call clears it and the next line sets it
                        // again.
                        playlistDao.deactivateAllPlaylists()
                        playlistDao.activatePlaylist(existingPlaylist.id)
                    }
                }
            } catch (e: Exception) {
                // A failure is caught per playlist, so one bad entry does not stop the rest of the
                // sync.
                Log.e(TAG, "Failed to sync playlist ${serverPlaylist.name}: ${e.message}")
            }
        }
        
        Log.d(TAG, "Server playlist sync completed")
    }
}
