/*
 * Exposes the active playlist, sync progress and an error message as LiveData, backed by a
 * playlist repository built from the app database's DAOs. Creating it loads the active playlist at
 * once. refreshPlaylist needs that playlist loaded first; it reports stage progress through
 * syncState and reloads the playlist on success. Load failures set error, while refresh failures
 * set syncState to Error.
 */
package com.test.fastplayer.ui.main

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.test.fastplayer.data.local.AppDatabase
import com.test.fastplayer.data.model.Playlist
import com.test.fastplayer.data.repository.PlaylistRepository
import kotlinx.coroutines.launch

class MainViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: PlaylistRepository

    private val _activePlaylist = MutableLiveData<Playlist?>()
    val activePlaylist: LiveData<Playlist?> = _activePlaylist

    private val _syncState = MutableLiveData<SyncState>(SyncState.Idle)
    val syncState: LiveData<SyncState> = _syncState

    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    /**
     * Idle until a refresh starts, then a Fetching stage with its progress, then Success or Error
     * until resetSyncState.
     */
    sealed class SyncState {
        data object Idle : SyncState()
        data class FetchingMovies(val progress: Int) : SyncState()
        data class FetchingSeries(val progress: Int) : SyncState()
        data class FetchingLiveTV(val progress: Int) : SyncState()
        data class Success(val message: String) : SyncState()
        data class Error(val message: String) : SyncState()
    }

    init {
        val db = AppDatabase.getDatabase(application)
        repository = PlaylistRepository(
            db.playlistDao(),
            db.channelDao(),
            db.categoryDao(),
            db.movieDao(),
            db.seriesDao()
        )
        // Runs without autoSync, so creating the view model never starts a sync.
        loadActivePlaylist()
    }

    fun loadActivePlaylist(autoSync: Boolean = false) {
        viewModelScope.launch {
            try {
                var playlist = repository.getActivePlaylist()
                // Fetch the expiry date for playlists that don't have one yet
                if (playlist != null && playlist.expiryDate == null) {
                    playlist = repository.fetchExpiryIfMissing(playlist!!)
                }
                _activePlaylist.value = playlist

                // The playlist is published before syncing, so the UI shows it even if the sync
                // throws; that throw still ends in error.
                if (autoSync && playlist != null) {
                    repository.syncPlaylistIfNeeded(playlist)
                }
            } catch (e: Exception) {
                _error.value = "Failed to load playlist: ${e.message}"
            }
        }
    }

    fun refreshPlaylist() {
        // Does nothing until a playlist has been loaded.
        val playlist = _activePlaylist.value ?: return
        viewModelScope.launch {
            // Begins at the live TV stage with 0 progress and clears any earlier load error.
            _syncState.value = SyncState.FetchingLiveTV(0)
            _error.value = null

            // postValue may be called from any thread; stage names other than movies, series and
            // live are ignored.
            val result = repository.refreshPlaylistWithProgress(playlist) { stage, progress ->
                when (stage) {
                    "movies" -> _syncState.postValue(SyncState.FetchingMovies(progress))
                    "series" -> _syncState.postValue(SyncState.FetchingSeries(progress))
                    "live" -> _syncState.postValue(SyncState.FetchingLiveTV(progress))
                }
            }

            if (result.isSuccess) {
                _syncState.value = SyncState.Success("Sync complete!")
                // Reloads so the published playlist shows the refreshed data.
                loadActivePlaylist()
            } else {
                _syncState.value = SyncState.Error("Refresh failed: ${result.exceptionOrNull()?.message}")
            }
        }
    }

    fun clearError() {
        _error.value = null
    }

    fun resetSyncState() {
        _syncState.value = SyncState.Idle
    }
}
