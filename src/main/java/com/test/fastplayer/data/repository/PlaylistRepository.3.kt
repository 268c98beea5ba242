package com.test.fastplayer.data.repository

import android.util.Log
import androidx.lifecycle.LiveData
import com.test.fastplayer.data.local.dao.CategoryDao
import com.test.fastplayer.data.local.dao.ChannelDao
import com.test.fastplayer.data.local.dao.MovieDao
import com.test.fastplayer.data.local.dao.PlaylistDao
import com.test.fastplayer.data.local.dao.SeriesDao
import com.test.fastplayer.data.model.Category
import com.test.fastplayer.data.model.CategoryType
import com.test.fastplayer.data.model.Channel
import com.test.fastplayer.data.model.Episode
import com.test.fastplayer.data.model.Movie
import com.test.fastplayer.data.model.Playlist
import com.test.fastplayer.data.model.PlaylistType
import com.test.fastplayer.data.model.Season
import com.test.fastplayer.data.model.Series
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex

class PlaylistRepository(
    private val playlistDao: PlaylistDao,
    private val channelDao: ChannelDao,
    private val categoryDao: CategoryDao,
    private val movieDao: MovieDao,
    private val seriesDao: SeriesDao
) {

    companion object {
        private const val TAG = "PlaylistRepository"

        // Ids of playlists with a sync in progress, shared by all repository instances
        private val syncingPlaylists: MutableSet<Long> = mutableSetOf()
        private val syncMutex = Mutex()
    }

    // ==================== Playlist Operations ====================

    fun getAllPlaylists(): LiveData<List<Playlist>> = playlistDao.getAllPlaylists()

    fun getChannels(playlistId: Long): LiveData<List<Channel>> =
        channelDao.getChannelsByPlaylist(playlistId)

    /**
     * This returns only LIVE categories; use getCategoriesByType for other kinds.
     */
    fun getCategories(playlistId: Long): LiveData<List<Category>> =
        categoryDao.getCategoriesByType(playlistId, CategoryType.LIVE)

    fun getFavoriteChannels(playlistId: Long): LiveData<List<Channel>> =
        channelDao.getFavoriteChannels(playlistId)

    fun getCategoriesByType(playlistId: Long, type: CategoryType): LiveData<List<Category>> =
        categoryDao.getCategoriesByType(playlistId, type)

    fun getMovies(playlistId: Long): LiveData<List<Movie>> =
        movieDao.getMoviesByPlaylist(playlistId)

    fun getSeries(playlistId: Long): LiveData<List<Series>> =
        seriesDao.getSeriesByPlaylist(playlistId)

    fun getSeasonsBySeries(seriesId: Long): LiveData<List<Season>> =
        seriesDao.getSeasonsBySeries(seriesId)

    suspend fun getSeriesById(seriesId: Long): Series? = withContext(Dispatchers.IO) {
        seriesDao.getSeriesById(seriesId)
    }

    /**
     * This has no IO switch of its own, unlike getSeriesById, so the DAO call runs on the caller's
     * dispatcher.
     */
    suspend fun getEpisodesBySeasonSync(seasonId: Long): List<Episode> =
        seriesDao.getEpisodesBySeasonSync(seasonId)

    suspend fun getActivePlaylist(): Playlist? = withContext(Dispatchers.IO) {
        playlistDao.getActivePlaylist()
    }

    suspend fun fetchExpiryIfMissing(playlist: Playlist): Playlist = withContext(Dispatchers.IO) {
        // The helper already runs on Dispatchers.IO and is given this repository.
        fetchExpiryIfMissingInIo(playlist, this@PlaylistRepository)
    }

    suspend fun addM3UPlaylist(name: String, url: String): Result<Long> = withContext(Dispatchers.IO) {
        try {
            // Check if M3U URL contains Xtream credentials.
            val xtreamCreds = parseXtreamCredentialsFromM3UUrl(url)

            // A URL carrying Xtream credentials is added as an Xtream playlist, and its Result is
            // returned as is. No M3U row is stored, and the given URL itself is not kept.
            if (xtreamCreds != null) {
                // M3U URL contains Xtream credentials, use Xtream API
                Log.d(TAG, "Detected Xtream credentials in M3U URL, using Xtream API")
                return@withContext addXtreamPlaylist(
                    name = name,
                    portalUrl = xtreamCreds.baseUrl,
                    username = xtreamCreds.username,
                    password = xtreamCreds.password
                )
            }

            // Regular M3U playlist (no Xtream credentials detected)
            val playlist = Playlist(
                name = name,
                type = PlaylistType.M3U,
                url = url,
                isActive = false
            )
            // Insert first so the parsed content can be stored under the new playlist's id.
            val playlistId = playlistDao.insertPlaylist(playlist)

            // Parse M3U content
            fetchAndParseM3U(playlistId, url)

            // The sync time is set only after parsing returns. If parsing throws, the row inserted
            // above remains, with no sync time, and a failure is returned.
            playlistDao.updateSyncStatus(playlistId, System.currentTimeMillis())
            Result.success(playlistId)
        } catch (e: Exception) {
            // Every exception becomes Result.failure, so callers see errors only through the
            // Result.
            Result.failure(e)
        }
    }

    suspend fun addXtreamPlaylist(
        name: String,
        portalUrl: String,
        username: String,
        password: String
    ): Result<Long> = withContext(Dispatchers.IO) {
        addXtreamPlaylistInIo(name, portalUrl, username, password, this@PlaylistRepository)
    }

}
