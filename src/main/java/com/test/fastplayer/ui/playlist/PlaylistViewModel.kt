/*
 * Backs the playlist screen: builds a repository from the app database's DAOs and exposes every
 * stored playlist as LiveData. Adding an M3U or Xtream playlist runs in viewModelScope in a fixed
 * order: repository insert, mark the new id active, push it to the sync service under the cached
 * device id, then report through the callback. Deleting and activating only forward to the
 * repository inside a coroutine.
 */
package com.test.fastplayer.ui.playlist

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.test.fastplayer.data.local.AppDatabase
import com.test.fastplayer.data.model.Playlist
import com.test.fastplayer.data.remote.PlaylistSyncService
import com.test.fastplayer.data.repository.PlaylistRepository
import com.test.fastplayer.license.LicenseManager
import kotlinx.coroutines.launch

class PlaylistViewModel(application: Application) : AndroidViewModel(application) {

    private val database: AppDatabase = AppDatabase.getDatabase(application)
    private val repository: PlaylistRepository
    private val licenseManager: LicenseManager
    val playlists: LiveData<List<Playlist>>

    init {
        repository = PlaylistRepository(
            database.playlistDao(),
            database.channelDao(),
            database.categoryDao(),
            database.movieDao(),
            database.seriesDao()
        )
        licenseManager = LicenseManager.getInstance(application)
        // Assigned once here, so observers keep one LiveData for the view model's whole life.
        playlists = repository.getAllPlaylists()
    }

    fun addM3UPlaylist(name: String, url: String, onResult: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            val result = repository.addM3UPlaylist(name, url)
            if (result.isFailure) {
                // The callback runs inside viewModelScope, on the main dispatcher, so UI code may
                // handle it directly.
                onResult(false, result.exceptionOrNull()?.message)
                return@launch
            }

            // Only reached after the failure check, so the result is taken as the new playlist's
            // id.
            val playlistId = result.getOrNull()!!
            repository.setActivePlaylist(playlistId)
            // The success callback waits for the server sync. The result is still true when the
            // server returns no id.
            syncNewPlaylistToServer(playlistId)
            onResult(true, null)
        }
    }

    fun addXtreamPlaylist(name: String, portalUrl: String, username: String, password: String, onResult: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            val result = repository.addXtreamPlaylist(name, portalUrl, username, password)
            if (result.isFailure) {
                onResult(false, result.exceptionOrNull()?.message)
                return@launch
            }

            val playlistId = result.getOrNull()!!
            repository.setActivePlaylist(playlistId)
            syncNewPlaylistToServer(playlistId)
            onResult(true, null)
        }
    }

    private suspend fun syncNewPlaylistToServer(playlistId: Long) {
        // Rereads the stored row so the server receives the fields the repository saved. If the
        // row is gone, the sync silently does nothing.
        val playlist = database.playlistDao().getPlaylistById(playlistId) ?: return
        val deviceId = licenseManager.getCachedDeviceId()
        val serverId = PlaylistSyncService.addPlaylist(deviceId, playlist)
        // A null id leaves the local row without a serverId, and no error reaches the caller.
        if (serverId != null) {
            database.playlistDao().updatePlaylist(playlist.copy(serverId = serverId))
        }
    }

    fun deletePlaylist(playlist: Playlist) {
        viewModelScope.launch {
            repository.deletePlaylist(playlist)
        }
    }

    fun setActivePlaylist(playlistId: Long) {
        viewModelScope.launch {
            repository.setActivePlaylist(playlistId)
        }
    }
}
