package com.test.fastplayer.data.repository

import com.test.fastplayer.data.local.dao.CategoryDao
import com.test.fastplayer.data.local.dao.ChannelDao
import com.test.fastplayer.data.local.dao.MovieDao
import com.test.fastplayer.data.local.dao.PlaylistDao
import com.test.fastplayer.data.local.dao.SeriesDao
import com.test.fastplayer.data.model.Playlist
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PlaylistRepository(
    private val playlistDao: PlaylistDao,
    private val channelDao: ChannelDao,
    private val categoryDao: CategoryDao,
    private val movieDao: MovieDao,
    private val seriesDao: SeriesDao
) {
    // Removes the playlist's stored content first, then the playlist itself.
    suspend fun deletePlaylist(playlist: Playlist) {
        // The DAO calls run on the IO dispatcher so callers can invoke this from the main thread.
        withContext(Dispatchers.IO) {
            channelDao.deleteChannelsByPlaylist(playlist.id)
            categoryDao.deleteCategoriesByPlaylist(playlist.id)
            movieDao.deleteMoviesByPlaylist(playlist.id)
            seriesDao.deleteSeriesByPlaylist(playlist.id)
            seriesDao.deleteSeasonsByPlaylist(playlist.id)
            seriesDao.deleteEpisodesByPlaylist(playlist.id)
            playlistDao.deletePlaylist(playlist)
        }
    }

    suspend fun setActivePlaylist(playlistId: Long) {
        withContext(Dispatchers.IO) {
            // Every playlist is deactivated before the chosen one is activated, so at most the
            // given id ends up active; reversing the two calls would clear it again.
            playlistDao.deactivateAllPlaylists()
            playlistDao.activatePlaylist(playlistId)
        }
    }
}
