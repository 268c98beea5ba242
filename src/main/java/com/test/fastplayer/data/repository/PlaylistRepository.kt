/*
 * Keeps the local database of playlists and their content (channels, categories, movies, series)
 * in step with remote sources, and hands it to the app as LiveData and suspend reads. Content
 * arrives in one of two ways: by downloading and parsing an M3U file, or from an Xtream portal,
 * where an authentication call comes before separate loads of the live, movie and series
 * catalogues. M3U URLs that carry username and password query parameters are sent down the Xtream
 * path first. A refresh wipes a playlist's rows and reloads them inside playlistDao.inTransaction,
 * saving favourite stream URLs beforehand and restoring them afterwards. A set of playlist ids in
 * the companion object, guarded by a mutex, stops two syncs of the same playlist from overlapping,
 * even across repository instances.
 */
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
import com.test.fastplayer.data.parser.M3UParser
import com.test.fastplayer.data.remote.RetrofitClient
import com.test.fastplayer.data.remote.XtreamApi
import com.test.fastplayer.license.PlaylistItem
import java.io.BufferedReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request

/**
 * Every content table stores the playlistId its rows belong to, and that id is the key for every
 * delete and insert this class issues.
 */
class PlaylistRepository(
    internal val playlistDao: PlaylistDao,
    private val channelDao: ChannelDao,
    private val categoryDao: CategoryDao,
    private val movieDao: MovieDao,
    internal val seriesDao: SeriesDao
) {

    companion object {
        private const val TAG = "PlaylistRepository"

        // Ids of playlists with a sync in progress, shared by all repository instances
        private val syncingPlaylists: MutableSet<Long> = mutableSetOf()
        /**
         * Guards syncingPlaylists. runPlaylistSync takes this lock both to test and add an id and
         * to remove it, so the check and the add act as one step even when two coroutines sync the
         * same playlist.
         */
        private val syncMutex = Mutex()
    }

    // ==================== Playlist Operations ====================

    fun getAllPlaylists(): LiveData<List<Playlist>> = playlistDao.getAllPlaylists()

    fun getChannels(playlistId: Long): LiveData<List<Channel>> =
        channelDao.getChannelsByPlaylist(playlistId)

    /**
     * Returns LIVE categories only; VOD and SERIES categories are read through
     * getCategoriesByType.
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

    /**
     * Moves the DAO read onto Dispatchers.IO itself, so the caller does not need to pick a
     * dispatcher.
     */
    suspend fun getSeriesById(seriesId: Long): Series? = withContext(Dispatchers.IO) {
        seriesDao.getSeriesById(seriesId)
    }

    /**
     * Unlike getSeriesById, this does not switch dispatchers; the DAO call runs in the caller's
     * coroutine context.
     */
    suspend fun getEpisodesBySeasonSync(seasonId: Long): List<Episode> =
        seriesDao.getEpisodesBySeasonSync(seasonId)

    suspend fun getActivePlaylist(): Playlist? = withContext(Dispatchers.IO) {
        playlistDao.getActivePlaylist()
    }

    suspend fun fetchExpiryIfMissing(playlist: Playlist): Playlist = withContext(Dispatchers.IO) {
        // When fetchExpiryIfMissingBody yields null, the caller gets back the same Playlist object
        // it passed in, so the result is never null.
        fetchExpiryIfMissingBody(playlist) ?: playlist
    }

    suspend fun addM3UPlaylist(name: String, url: String): Result<Long> = withContext(Dispatchers.IO) {
        try {
            // Check if M3U URL contains Xtream credentials.
            val xtreamCreds = parseXtreamCredentialsFromM3UUrl(url)

            // Credentials are found only when the URL parses as http or https and has non-blank
            // username and password query parameters. For such URLs no M3U row is created here:
            // the whole add goes to addXtreamPlaylist and its Result is returned unchanged.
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
            // The row is inserted inactive before any content is fetched, because the generated id
            // becomes the playlistId of every channel and category the parser produces.
            val playlistId = playlistDao.insertPlaylist(playlist)

            // Parse M3U content
            fetchAndParseM3U(playlistId, url)

            // Reached only after fetchAndParseM3U returns. If that call throws, the inserted row
            // stays in the table, no sync time is written, and the exception comes back as
            // Result.failure.
            playlistDao.updateSyncStatus(playlistId, System.currentTimeMillis())
            Result.success(playlistId)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun addXtreamPlaylist(
        name: String,
        portalUrl: String,
        username: String,
        password: String
    ): Result<Long> = withContext(Dispatchers.IO) {
        addXtreamPlaylistBody(name, portalUrl, username, password)
    }

    /**
     * Refresh playlist with progress tracking
     * Progress callback: (phase: String, progress: Int) -> Unit
     */
    suspend fun refreshPlaylistWithProgress(
        playlist: Playlist,
        onProgress: (phase: String, progress: Int) -> Unit
    ): Result<Unit> = withContext(Dispatchers.IO) {
        // Favourite stream URLs are read before the transaction starts and kept in memory across
        // the deletes. They are then reapplied to the new channel rows by URL, so a favourite
        // whose stream URL changes on the server, for example after a credential change, is not
        // restored.
        try {
            Log.d(TAG, "refreshPlaylistWithProgress: playlist=${playlist.name}, type=${playlist.type}")
            Log.d(TAG, "Playlist details: portalUrl=${playlist.portalUrl}, username=${playlist.username}, url=${playlist.url}")
        
            // Save favorite stream URLs before clearing
            val favoriteStreamUrls = channelDao.getFavoriteStreamUrls(playlist.id)
            Log.d(TAG, "Preserving ${favoriteStreamUrls.size} favorite channels")
        
            // Clear existing data
            Log.d(TAG, "Clearing existing data for playlist ${playlist.id}")
            // The deletes, the fetch and the restore run as one transaction, so a failed validation or
            // fetch rolls the deletes back and leaves the playlist with its old content.
            playlistDao.inTransaction {
                // All six content tables are cleared, seasons and episodes included. Neither fetch
                // path below writes seasons or episodes, so after a refresh every series starts
                // with none stored.
                channelDao.deleteChannelsByPlaylist(playlist.id)
                categoryDao.deleteCategoriesByPlaylist(playlist.id)
                movieDao.deleteMoviesByPlaylist(playlist.id)
                seriesDao.deleteSeriesByPlaylist(playlist.id)
                seriesDao.deleteSeasonsByPlaylist(playlist.id)
                seriesDao.deleteEpisodesByPlaylist(playlist.id)
        
                // A playlist of any other type still has its content wiped and its sync time
                // written, but nothing is reloaded for it.
                when (playlist.type) {
                    PlaylistType.M3U -> {
                        val url = playlist.url
                        // Missing settings are checked inside the transaction, so the exception
                        // thrown here undoes the deletes above and reaches the outer catch as
                        // Result.failure.
                        if (url.isNullOrEmpty()) {
                            throw Exception("M3U URL is empty")
                        }
                        // M3U loading reports only two points, 0 and 100, both under the "live"
                        // phase, because fetchAndParseM3U takes no progress callback.
                        onProgress("live", 0)
                        fetchAndParseM3U(playlist.id, url)
                        onProgress("live", 100)
                    }
                    // Only a failed connection or authentication makes fetchXtreamDataWithProgress
                    // throw and roll back. Each content phase catches its own errors, so a phase
                    // that fails commits with that content type left empty while the other phases
                    // still load.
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
                        // The expiry is written only when the portal returned a numeric one; a
                        // missing or non-numeric value keeps whatever expiry the row already had.
                        expiryDate?.let { 
                            playlistDao.updateExpiryDate(playlist.id, it) 
                        }
                    }
                    else -> { /* Other playlist types are not fetched here */ }
                }
        
                // Restore favorite channels
                if (favoriteStreamUrls.isNotEmpty()) {
                    // This must come after the inserts, because it matches the saved URLs against
                    // the channel rows that exist at this point.
                    channelDao.restoreFavoritesByStreamUrls(playlist.id, favoriteStreamUrls)
                    Log.d(TAG, "Restored ${favoriteStreamUrls.size} favorite channels")
                }
        
                // Update sync timestamp
                playlistDao.updateSyncStatus(playlist.id, System.currentTimeMillis())
            }
        
            Log.d(TAG, "refreshPlaylistWithProgress completed successfully")
            Result.success(Unit)
        } catch (e: Exception) {
            Log.e(TAG, "refreshPlaylistWithProgress failed: ${e.message}", e)
            Result.failure(e)
        }
    }
    
    /**
     * Sync playlists from server - adds new ones, updates existing ones, and removes server playlists not in response
     */
    suspend fun syncServerPlaylists(serverPlaylists: List<PlaylistItem>) = withContext(Dispatchers.IO) {
        Log.d(TAG, "Syncing ${serverPlaylists.size} server playlists")
        
        // Get server-managed playlist IDs from response
        val serverPlaylistIds = serverPlaylists.map { it.id }
        
        // Remove server playlists that are no longer in the response
        if (serverPlaylistIds.isNotEmpty()) {
            // An empty list deletes nothing, so a response with no playlists leaves every existing
            // server playlist in place.
            playlistDao.deleteServerPlaylistsNotIn(serverPlaylistIds)
        }
        
        // Sync each server playlist
        serverPlaylists.forEach { serverPlaylist ->
            try {
                // Check if playlist with this server ID already exists
                val existingPlaylist = playlistDao.getPlaylistByServerId(serverPlaylist.id)
                
                // Server playlists are matched to local rows by serverId, so a renamed playlist
                // updates its existing row rather than creating a second one.
                if (existingPlaylist == null) {
                    // Insert new server playlist
                    val playlist = Playlist(
                        name = serverPlaylist.name,
                        type = if (serverPlaylist.playlistType == "xtream") PlaylistType.XTREAM else PlaylistType.M3U,
                        url = serverPlaylist.url,
                        portalUrl = serverPlaylist.xtreamHost,
                        username = serverPlaylist.xtreamUsername,
                        password = serverPlaylist.xtreamPassword,
                        isActive = serverPlaylist.isActive,
                        isSynced = false,
                        serverId = serverPlaylist.id,
                        isProtected = serverPlaylist.isProtected
                    )
                    
                    // Only the exact string "xtream" maps to XTREAM; any other value, unknown ones
                    // included, is stored as M3U. isSynced starts false, which is the state
                    // runPlaylistSync treats as needing a sync.
                    val playlistId = playlistDao.insertPlaylist(playlist)
                    Log.d(TAG, "Added new server playlist: ${serverPlaylist.name} (id: $playlistId)")
                    
                    // If this server playlist is active, make sure others are deactivated
                    if (serverPlaylist.isActive) {
                        // The order matters: swapped, the deactivate call would also switch off
                        // the playlist that was just activated.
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
                        // Auto-fetch needs the exact type string plus complete credentials, or a
                        // non-empty URL. A playlist that matches neither branch is kept with no
                        // content, and only a warning is logged.
                        if (serverPlaylist.playlistType == "xtream" && 
                            !serverPlaylist.xtreamHost.isNullOrEmpty() &&
                            !serverPlaylist.xtreamUsername.isNullOrEmpty() &&
                            !serverPlaylist.xtreamPassword.isNullOrEmpty()) {
                            
                            Log.d(TAG, "Auto-fetching Xtream content for: ${serverPlaylist.name}")
                            // This call is not wrapped in a transaction. Its content sections
                            // swallow their own errors, so only a connection or authentication
                            // failure reaches the catch below.
                            val expiryDate = fetchXtreamData(
                                playlistId,
                                serverPlaylist.xtreamHost,
                                serverPlaylist.xtreamUsername,
                                serverPlaylist.xtreamPassword
                            )
                            
                            // Update expiry date and sync status
                            expiryDate?.let { playlistDao.updateExpiryDate(playlistId, it) }
                            // The sync time is written only when the fetch returns; an exception
                            // jumps to the catch and skips this line.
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
                        // A failed fetch is logged and swallowed: the inserted playlist row stays,
                        // and the loop moves on to the next server playlist.
                        Log.e(TAG, "Failed to auto-fetch content for ${serverPlaylist.name}: ${e.message}", e)
                    }
                } else {
                    // Update existing server playlist if needed
                    val needsUpdate = existingPlaylist.name != serverPlaylist.name ||
                        existingPlaylist.isActive != serverPlaylist.isActive ||
                        existingPlaylist.isProtected != serverPlaylist.isProtected ||
                        hasPlaylistDataChanged(existingPlaylist, serverPlaylist)
                    
                    // The check covers name, the active and protected flags, and the type-specific
                    // source fields from hasPlaylistDataChanged. A change in any of them rewrites
                    // the row and resets isSynced to false, which makes the next runPlaylistSync
                    // for that row reload its content.
                    if (needsUpdate) {
                        val updatedPlaylist = existingPlaylist.copy(
                            name = serverPlaylist.name,
                            isActive = serverPlaylist.isActive,
                            isProtected = serverPlaylist.isProtected,
                            type = if (serverPlaylist.playlistType == "xtream") PlaylistType.XTREAM else PlaylistType.M3U,
                            url = serverPlaylist.url,
                            portalUrl = serverPlaylist.xtreamHost,
                            username = serverPlaylist.xtreamUsername,
                            password = serverPlaylist.xtreamPassword,
                            isSynced = false
                        )
                        playlistDao.updatePlaylist(updatedPlaylist)
                        Log.d(TAG, "Updated server playlist: ${serverPlaylist.name}")
                    }
                    
                    // If this server playlist is active, make it the only active playlist
                    if (serverPlaylist.isActive && !existingPlaylist.isActive) {
                        // Runs only when the local row was inactive before this pass, even if
                        // updatePlaylist above already set isActive; the deactivate-then-activate
                        // pair makes sure the other playlists are switched off. When the server
                        // marks a playlist inactive, no other playlist is activated in its place.
                        playlistDao.deactivateAllPlaylists()
                        playlistDao.activatePlaylist(existingPlaylist.id)
                    }
                }
            } catch (e: Exception) {
                // Catching per playlist keeps one failing entry from stopping the rest of the
                // loop.
                Log.e(TAG, "Failed to sync playlist ${serverPlaylist.name}: ${e.message}")
            }
        }
        
        Log.d(TAG, "Server playlist sync completed")
    }

    // Removes the playlist's stored content first, then the playlist itself.
    suspend fun deletePlaylist(playlist: Playlist) {
        withContext(Dispatchers.IO) {
            // The deletes are separate calls with no transaction around them, so an exception part
            // way through leaves the playlist row with only part of its content removed.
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
            // The order matters: reversed, the chosen playlist would be switched off by the second
            // call.
            playlistDao.deactivateAllPlaylists()
            playlistDao.activatePlaylist(playlistId)
        }
    }
    
    /**
     * Fetch and parse M3U - ALWAYS tries Xtream API first if credentials can be extracted
     * Falls back to raw M3U download if Xtream API fails
     */
    suspend fun fetchAndParseM3U(playlistId: Long, url: String) {
        // ALWAYS try Xtream API first if URL has credentials
        val xtreamCreds = parseXtreamCredentialsFromM3UUrl(url)
        // Any exception from fetchXtreamData comes from building the API, authenticating or the
        // auth check, all of which happen before its first insert, because each content section
        // catches its own errors. The raw download fallback therefore never starts on top of rows
        // written by this attempt.
        if (xtreamCreds != null) {
            try {
                Log.d(TAG, "M3U URL has Xtream credentials, trying Xtream API first")
                
                // Try Xtream API
                fetchXtreamData(playlistId, xtreamCreds.baseUrl, xtreamCreds.username, xtreamCreds.password)
                
                // If Xtream API succeeded, update playlist type and save credentials
                playlistDao.updatePlaylistTypeAndCredentials(
                    playlistId,
                    PlaylistType.XTREAM,
                    xtreamCreds.baseUrl,
                    xtreamCreds.username,
                    xtreamCreds.password
                )
                // On success the row is switched to XTREAM with the extracted portal and
                // credentials, so later refreshes take the Xtream branch directly by type.
                return
            } catch (e: Exception) {
                Log.w(TAG, "Xtream API failed, falling back to raw M3U download: ${e.message}")
                // Fall through to raw M3U download fallback
            }
        }
        
        // Fallback: Download raw M3U (for non-Xtream URLs or when Xtream API fails)
        val client = RetrofitClient.createM3UClient()
        
        // The request is built once and reused by every attempt; OkHttp requests are immutable, so
        // executing the same one through a new call is allowed.
        val request = Request.Builder()
            .url(url)
            .build()
        
        // Three attempts in total. The delay grows with the attempt count: 1000 ms after the first
        // failure, 2000 ms after the second, and none after the third, which drops straight to the
        // rethrow.
        var retryCount = 0
        val maxRetries = 3
        var lastException: Exception? = null
        
        while (retryCount < maxRetries) {
            try {
                val response = client.newCall(request).execute()
                // use closes the response whether the block returns or throws, including the early
                // return after a successful load.
                response.use {
                    // A non-2xx status and a missing body both throw inside the try, so each uses
                    // up an attempt and is retried like a network error.
                    if (!it.isSuccessful) {
                        throw Exception("Failed to fetch M3U: ${it.code}")
                    }
                    
                    val body = it.body ?: throw Exception("Empty M3U response")
                    
                    // Parse M3U with streaming parser
                    val parser = M3UParser()
                    // Get BufferedReader from Reader - charStream() returns Reader
                    val reader = body.charStream()
                    // M3UParser.parse takes a BufferedReader. The char stream is wrapped only when
                    // it is not one already, and bufferedReader.use closes it once parsing ends.
                    val bufferedReader = if (reader is BufferedReader) {
                        reader
                    } else {
                        BufferedReader(reader, DEFAULT_BUFFER_SIZE)
                    }
                    val playlist = bufferedReader.use { r -> parser.parse(r, playlistId) }
                    
                    // A file that parses to zero channels counts as a failed attempt and is
                    // retried; after three such attempts, this exception is what the caller
                    // receives.
                    if (playlist.channels.isEmpty()) {
                        throw Exception("Empty M3U content - no channels found")
                    }
                    
                    // Insert channels
                    channelDao.insertChannels(playlist.channels)
                    
                    // Insert categories
                    val categoryEntities = playlist.categories.map { categoryName ->
                        Category(
                            playlistId = playlistId,
                            categoryId = null,
                            name = categoryName,
                            type = CategoryType.LIVE
                        )
                    }
                    // Category rows are built from the parser's category names, with categoryId
                    // null and type LIVE, so an M3U source produces no VOD or SERIES categories.
                    categoryDao.insertCategories(categoryEntities)
                    
                    // Store EPG URL if found
                    if (!playlist.epgUrl.isNullOrBlank()) {
                        Log.d(TAG, "EPG URL detected: ${playlist.epgUrl}")
                        // The EPG URL is written only when it is non-blank, so a file without one
                        // keeps whatever value the row already had.
                        playlistDao.updateEpgUrl(playlistId, playlist.epgUrl)
                    }
                    
                    return
                }
            } catch (e: Exception) {
                // Every failure counts as one attempt and is recorded here, whether it is a
                // network error, an HTTP status, empty content or a database write inside the
                // block.
                lastException = e
                retryCount++
                Log.w(TAG, "M3U fetch attempt $retryCount failed: ${e.message}")
                if (retryCount < maxRetries) {
                    delay(1000L * retryCount)
                }
            }
        }
        
        throw lastException ?: Exception("Failed to fetch M3U after $maxRetries attempts")
    }

    
    /**
     * Fetch data from Xtream API and store in database.
     * Returns the expiry date (as Long timestamp) or null if it is missing or not a number.
     */
    suspend fun fetchXtreamData(playlistId: Long, portalUrl: String, username: String, password: String): Long? {
        Log.d(TAG, "fetchXtreamData: portalUrl=$portalUrl, username=$username")
        
        // Ensure URL ends with /
        val baseUrl = if (portalUrl.endsWith("/")) portalUrl else "$portalUrl/"
        
        // Retrofit needs a base URL that ends in a slash, which is why the slash is added above
        // before the API is created.
        val api = RetrofitClient.createXtreamApi(baseUrl)
        
        // Authenticate first
        Log.d(TAG, "Authenticating with Xtream API...")
        val authResponse = api.authenticate(username, password)
        Log.d(TAG, "Auth response: auth=${authResponse.userInfo?.auth}, status=${authResponse.userInfo?.status}")
        
        // A null userInfo or a null auth field also fails this check, since only the integer 1
        // passes.
        if (authResponse.userInfo?.auth != 1) {
            throw Exception("Authentication failed: ${authResponse.userInfo?.message}")
        }
        
        Log.d(TAG, "Authentication successful!")
        
        // Parse expiry date
        val expiryDate = authResponse.userInfo?.expDate?.toLongOrNull()
        // expDate is parsed with toLongOrNull: a numeric string such as "12345" becomes 12345L,
        // while an empty or non-numeric value gives null, and that is what the method returns.
        Log.d(TAG, "Expiry date: $expiryDate")
        
        // Fetch Live TV
        Log.d(TAG, "Fetching Live TV...")
        // The three sections run in this order and each catches its own exceptions, so a failure
        // while loading live streams is logged and movies and series are still fetched.
        fetchLiveStreams(api, playlistId, username, password, baseUrl)
        
        // Fetch VOD
        Log.d(TAG, "Fetching Movies...")
        fetchMovies(api, playlistId, username, password, baseUrl)
        
        // Fetch Series
        Log.d(TAG, "Fetching Series...")
        fetchSeries(api, playlistId, username, password, baseUrl)
        
        Log.d(TAG, "fetchXtreamData completed for playlistId=$playlistId")
        return expiryDate
    }
    
    /**
     * Categories are inserted before streams are requested; if the stream call fails, the
     * categories stay stored and no channels are inserted.
     */
    private suspend fun fetchLiveStreams(
        api: XtreamApi,
        playlistId: Long,
        username: String,
        password: String,
        baseUrl: String
    ) {
        try {
            // Categories
            Log.d(TAG, "Fetching Live categories...")
            val categories = api.getLiveCategories(username, password)
            Log.d(TAG, "Got ${categories.size} Live categories")
            val entities = categories.map {
                Category(
                    playlistId = playlistId,
                    categoryId = it.categoryId,
                    name = it.categoryName ?: "Unknown",
                    type = CategoryType.LIVE
                )
            }
            categoryDao.insertCategories(entities)
            
            // Streams
            Log.d(TAG, "Fetching Live streams...")
            val streams = api.getLiveStreams(username, password)
            Log.d(TAG, "Got ${streams.size} Live streams (channels)")
            
            // DEBUG: Log first 3 streams with their categoryId
            streams.take(3).forEach { s ->
                Log.d(TAG, "DEBUG STREAM: name=${s.name}, streamId=${s.streamId}, categoryId=${s.categoryId}")
            }
            
            // A missing streamId builds the URL with an empty id, giving a path that ends in
            // "/.ts", while the Channel keeps the null id.
            val channels = streams.map { s ->
                val streamUrl = buildXtreamStreamUrl(baseUrl, username, password, s.streamId ?: "", "live")
                Channel(
                    playlistId = playlistId,
                    streamId = s.streamId,
                    name = s.name ?: "Unknown",
                    streamUrl = streamUrl,
                    category = s.categoryId,
                    logoUrl = s.streamIcon,
                    epgChannelId = s.epgChannelId,
                    streamType = s.streamType
                )
            }
            channelDao.insertChannels(channels)
            Log.d(TAG, "Inserted ${channels.size} channels into database")
        } catch (e: Exception) {
            // Errors are logged and not rethrown, which is what lets fetchXtreamData go on to
            // movies and series.
            Log.e(TAG, "Failed to fetch live streams: ${e.message}", e)
            // Continue with other content types
        }
    }

    // ==================== VOD & SERIES (Xtream only) ====================
    
    private suspend fun fetchMovies(
        api: XtreamApi,
        playlistId: Long,
        username: String,
        password: String,
        baseUrl: String
    ) {
        try {
            Log.d(TAG, "Fetching VOD categories...")
            
            // Get VOD categories
            val categories = api.getVodCategories(username, password)
            Log.d(TAG, "Got ${categories.size} VOD categories")
            
            val categoryEntities = categories.map { cat ->
                Category(
                    playlistId = playlistId,
                    categoryId = cat.categoryId,
                    name = cat.categoryName ?: "Unknown",
                    type = CategoryType.VOD
                )
            }
            categoryDao.insertCategories(categoryEntities)
            
            // Get VOD streams
            Log.d(TAG, "Fetching VOD streams...")
            val streams = api.getVodStreams(username, password)
            Log.d(TAG, "Got ${streams.size} VOD streams (movies)")
            
            // Unlike Channel, Movie stores an empty string when the stream id is missing. The
            // container extension sets the file suffix, and when it is null buildXtreamStreamUrl
            // falls back to mp4.
            val movieEntities = streams.map { stream ->
                val streamId = stream.streamId ?: ""
                val streamUrl = buildXtreamStreamUrl(baseUrl, username, password, streamId, "movie", stream.containerExtension)
                Movie(
                    playlistId = playlistId,
                    streamId = stream.streamId ?: "",
                    name = stream.name ?: "Unknown",
                    streamUrl = streamUrl,
                    posterUrl = stream.streamIcon,
                    categoryId = stream.categoryId,
                    rating = stream.rating
                )
            }
            movieDao.insertMovies(movieEntities)
            Log.d(TAG, "Inserted ${movieEntities.size} movies into database")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to fetch movies: ${e.message}", e)
        }
    }
    
    private suspend fun fetchSeries(
        api: XtreamApi,
        playlistId: Long,
        username: String,
        password: String,
        baseUrl: String
    ) {
        try {
            Log.d(TAG, "Fetching Series categories...")
            
            // Get Series categories
            val categories = api.getSeriesCategories(username, password)
            Log.d(TAG, "Got ${categories.size} Series categories")
            
            val categoryEntities = categories.map { cat ->
                Category(
                    playlistId = playlistId,
                    categoryId = cat.categoryId,
                    name = cat.categoryName ?: "Unknown",
                    type = CategoryType.SERIES
                )
            }
            categoryDao.insertCategories(categoryEntities)
            
            // Get Series list
            Log.d(TAG, "Fetching Series list...")
            val seriesList = api.getSeries(username, password)
            Log.d(TAG, "Got ${seriesList.size} series")
            
            // Only the first backdropPath entry is kept; a null or empty list gives a null
            // backdropUrl.
            val seriesEntities = seriesList.map { series ->
                Series(
                    playlistId = playlistId,
                    seriesId = series.seriesId ?: "",
                    name = series.name ?: "Unknown",
                    posterUrl = series.cover,
                    backdropUrl = series.backdropPath?.firstOrNull(),
                    categoryId = series.categoryId,
                    description = series.plot,
                    rating = series.rating,
                    releaseDate = series.releaseDate,
                    genre = series.genre,
                    cast = series.cast,
                    director = series.director
                )
            }
            seriesDao.insertSeries(seriesEntities)
            Log.d(TAG, "Inserted ${seriesEntities.size} series into database")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to fetch series: ${e.message}", e)
        }
    }
    
    /**
     * Build Xtream stream URL
     * Live: http://host:port/live/username/password/streamId.ts
     * Movie: http://host:port/movie/username/password/streamId.extension
     */
    private fun buildXtreamStreamUrl(
        baseUrl: String,
        username: String,
        password: String,
        streamId: String,
        type: String,
        extension: String? = null
    ): String {
        // trimEnd removes every trailing slash, so the slash-terminated base passed in by the
        // fetch methods joins each segment with a single slash.
        val cleanBaseUrl = baseUrl.trimEnd('/')
        // Example: stream id 42 with type "live" gives a path ending in
        // /live/<username>/<password>/42.ts, and with type "movie" and extension mkv one ending in
        // /movie/<username>/<password>/42.mkv. Any other type becomes the first path segment and
        // gets no extension.
        val url = when (type) {
            "live" -> "$cleanBaseUrl/live/$username/$password/$streamId.ts"
            "movie" -> {
                val ext = extension ?: "mp4"
                "$cleanBaseUrl/movie/$username/$password/$streamId.$ext"
            }
            else -> "$cleanBaseUrl/$type/$username/$password/$streamId"
        }
        // The URL embeds the credentials, so it is not written to the log
        Log.d(TAG, "Built stream URL (type=$type, streamId=$streamId)")
        return url
    }

    // ==================== SERIES DETAILS ====================

    suspend fun fetchSeriesDetails(playlist: Playlist, seriesId: Long, xtreamSeriesId: String): Unit = withContext(Dispatchers.IO) {
        // The Xtream series id is passed before the local seriesId, the reverse of this method's
        // own parameter order.
        fetchSeriesDetailsBody(playlist, xtreamSeriesId, seriesId)
    }

    // ==================== SYNC HELPERS ====================

    suspend fun syncPlaylistIfNeeded(playlist: Playlist): Result<Unit> = withContext(Dispatchers.IO) {
        // The Result reports the outcome of the block, not of the VOD helpers, which never throw.
        runPlaylistSync(playlist)
    }

    /** Refresh an existing playlist: clear ALL old data and reload fresh content from server. */
    suspend fun refreshPlaylist(playlist: Playlist): Result<Unit> = withContext(Dispatchers.IO) {
        // Favourites are read outside the transaction. They stay in memory across the wipe and are
        // reapplied by stream URL after the reload, so a favourite whose URL changed is not
        // restored.
        try {
            // Preserve favourite channel URLs before wiping
            val savedFavoriteUrls = channelDao.getFavoriteStreamUrls(playlist.id)

            // Cleared and reloaded in one transaction: a failure rolls the deletes back.
            playlistDao.inTransaction {
                // Clear all existing data
                channelDao.deleteChannelsByPlaylist(playlist.id)
                categoryDao.deleteCategoriesByPlaylist(playlist.id)
                movieDao.deleteMoviesByPlaylist(playlist.id)
                seriesDao.deleteSeriesByPlaylist(playlist.id)
                seriesDao.deleteSeasonsByPlaylist(playlist.id)
                seriesDao.deleteEpisodesByPlaylist(playlist.id)

                // Re-fetch fresh data
                when (playlist.type) {
                    // The !! operators throw NullPointerException for a missing URL or credential.
                    // Thrown inside the transaction, it undoes the deletes and becomes
                    // Result.failure. Empty strings are not checked here, unlike in
                    // refreshPlaylistWithProgress.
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
                        // The expiry is written only when the portal returned a numeric value;
                        // otherwise the stored one is left as it was.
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
            }
            // Reached only when the transaction block completed. Content sections that failed
            // inside fetchXtreamData still count as success here, because they do not throw.
            Result.success(Unit)
        } catch (e: Exception) {
            // Any failure rolls the deletes back, so the playlist keeps its old content.
            Result.failure(e)
        }
    }

// Xtream portal flows: authenticate against a server, then load live, movie and series
// content with progress reporting, and the live-only import of categories and channels.

    /**
     * Fetch Xtream data with progress callbacks
     */
    suspend fun fetchXtreamDataWithProgress(
        playlistId: Long,
        portalUrl: String,
        username: String,
        password: String,
        onProgress: (phase: String, progress: Int) -> Unit
    ): Long? {
        Log.d(TAG, "fetchXtreamDataWithProgress: portalUrl=$portalUrl, username=$username")

        // Uses the same base URL normalisation and authentication as fetchXtreamData; only the
        // content loaders differ, in that they report progress.
        val baseUrl = if (portalUrl.endsWith("/")) portalUrl else "$portalUrl/"
        val api = RetrofitClient.createXtreamApi(baseUrl)

        // Authenticate
        Log.d(TAG, "Authenticating...")
        val authResponse = api.authenticate(username, password)
        Log.d(TAG, "Auth response: auth=${authResponse.userInfo?.auth}, status=${authResponse.userInfo?.status}")

        // A failed authentication throws before any content is stored, so a caller's transaction
        // rolls back to the state before its deletes.
        if (authResponse.userInfo?.auth != 1) {
            throw Exception("Authentication failed: ${authResponse.userInfo?.message}")
        }
        Log.d(TAG, "Authentication successful!")

        val expiryDate = authResponse.userInfo?.expDate?.toLongOrNull()
        Log.d(TAG, "Expiry date: $expiryDate")

        // Fetch Live TV with progress
        Log.d(TAG, "Fetching Live TV with progress...")
        // The three loads run one after another. An exception in one skips the later ones; what
        // earlier steps stored is rolled back only by the caller's transaction.
        fetchLiveStreamsWithProgress(api, playlistId, username, password, baseUrl, onProgress)

        // Fetch Movies with progress
        Log.d(TAG, "Fetching Movies with progress...")
        // Phases are reported in the order live, movies, series, each from 0 up to 100. A phase
        // whose load throws logs the error and never reports its 100.
        fetchMoviesWithProgress(api, playlistId, username, password, baseUrl, onProgress)

        // Fetch Series with progress
        Log.d(TAG, "Fetching Series with progress...")
        fetchSeriesWithProgress(api, playlistId, username, password, baseUrl, onProgress)

        Log.d(TAG, "fetchXtreamDataWithProgress completed!")
        return expiryDate
    }

    /**
     * Fetch only live channels from Xtream portal
     */
    private suspend fun fetchXtreamLiveOnly(
        playlistId: Long,
        portalUrl: String,
        username: String,
        password: String
    ) {
        // Unlike fetchLiveStreams, this has no try/catch: an authentication, network or insert
        // error reaches the caller, and categories inserted before a failed stream call stay
        // stored.
        val baseUrl = if (portalUrl.endsWith("/")) portalUrl else "$portalUrl/"
        val api = RetrofitClient.createXtreamApi(baseUrl)

        // Authenticate
        val authResponse = api.authenticate(username, password)
        if (authResponse.userInfo?.auth != 1) {
            throw Exception("Authentication failed: ${authResponse.userInfo?.message}")
        }

        // Fetch only Live TV (no movies/series)
        // Live Categories
        val liveCategories = api.getLiveCategories(username, password)
        categoryDao.insertCategories(liveCategories.map {
            Category(
                playlistId = playlistId,
                categoryId = it.categoryId,
                name = it.categoryName ?: "Unknown",
                type = CategoryType.LIVE
            )
        })

        // Live Streams
        val liveStreams = api.getLiveStreams(username, password)
        channelDao.insertChannels(liveStreams.map {
            Channel(
                playlistId = playlistId,
                streamId = it.streamId,
                name = it.name ?: "Unknown",
                streamUrl = buildXtreamStreamUrl(baseUrl, username, password, it.streamId ?: "", "live"),
                category = it.categoryId,
                logoUrl = it.streamIcon,
                epgChannelId = it.epgChannelId,
                streamType = it.streamType
            )
        })
    }

    /**
     * Holds the values parseXtreamCredentialsFromM3UUrl extracts; baseUrl always ends with a
     * slash.
     */
    private data class XtreamCredentials(
        val baseUrl: String,
        val username: String,
        val password: String
    )

    private fun parseXtreamCredentialsFromM3UUrl(url: String): XtreamCredentials? {
        /**
         * toHttpUrlOrNull returns null for anything that is not a well-formed http or https URL,
         * so such input is treated as having no credentials.
         */
        val httpUrl = url.toHttpUrlOrNull() ?: return null
        /**
         * Parameter names are matched ignoring case, so USERNAME and Username both count. The
         * first matching name is used, and queryParameter returns its first value.
         */
        val username = httpUrl.queryParameterNames.firstOrNull { it.equals("username", ignoreCase = true) }
            ?.let { httpUrl.queryParameter(it) }
        val password = httpUrl.queryParameterNames.firstOrNull { it.equals("password", ignoreCase = true) }
            ?.let { httpUrl.queryParameter(it) }

        /**
         * Both values must be present and non-blank; a URL with only one of them is handled as a
         * plain M3U URL.
         */
        if (username.isNullOrBlank() || password.isNullOrBlank()) return null

        val scheme = httpUrl.scheme
        val host = httpUrl.host
        val port = httpUrl.port
        /**
         * OkHttp fills in the scheme's default port when the URL has none, so port is always set.
         * It is written out only when it differs from that default: http on 8080 keeps :8080,
         * while https on 443 drops it.
         */
        val portPart = if ((scheme == "http" && port == 80) || (scheme == "https" && port == 443)) "" else ":$port"
        /**
         * Path and query are dropped, leaving scheme, host, optional port and a trailing slash,
         * the form the Xtream fetch methods expect as portal URL.
         */
        val baseUrl = "$scheme://$host$portPart/"

        return XtreamCredentials(baseUrl = baseUrl, username = username, password = password)
    }

    private suspend fun fetchLiveStreamsWithProgress(
        api: XtreamApi,
        playlistId: Long,
        username: String,
        password: String,
        baseUrl: String,
        onProgress: (String, Int) -> Unit
    ) {
        try {
            onProgress("live", 0)

            // Get categories first
            val categories = api.getLiveCategories(username, password)
            val categoryEntities = categories.map { cat ->
                Category(
                    playlistId = playlistId,
                    categoryId = cat.categoryId,
                    name = cat.categoryName ?: "Unknown",
                    type = CategoryType.LIVE
                )
            }
            categoryDao.insertCategories(categoryEntities)

            // Category loading counts as the first 20 percent; the streams fill the remaining 80.
            onProgress("live", 20)

            // Get all live streams
            val streams = api.getLiveStreams(username, password)
            val totalStreams = streams.size

            // Progress is reported at indices 0, 100, 200 and so on, as 20 + index / total * 80,
            // truncated. With 1000 streams, index 500 gives 20 + 40 = 60. An empty list never
            // enters the lambda, so there is no division by a zero total.
            val channels = streams.mapIndexed { index, stream ->
                // Report progress periodically
                if (index % 100 == 0) {
                    // index always stays below total, so the value never reaches 100 inside the
                    // loop; coerceAtMost only caps it.
                    val progressPercent = 20 + ((index.toFloat() / totalStreams) * 80).toInt()
                    onProgress("live", progressPercent.coerceAtMost(100))
                }

                val streamId = stream.streamId ?: ""
                val streamUrl = buildXtreamStreamUrl(baseUrl, username, password, streamId, "live")
                Channel(
                    playlistId = playlistId,
                    streamId = stream.streamId,
                    name = stream.name ?: "Unknown",
                    streamUrl = streamUrl,
                    category = stream.categoryId,
                    logoUrl = stream.streamIcon,
                    epgChannelId = stream.epgChannelId,
                    streamType = stream.streamType
                )
            }
            channelDao.insertChannels(channels)

            // 100 is reported only after the insert succeeds; on failure the catch below skips it.
            onProgress("live", 100)
        } catch (e: Exception) {
            // The exception is logged without its stack trace and not rethrown, so
            // fetchXtreamDataWithProgress goes on to movies.
            Log.e(TAG, "Failed to fetch live streams: ${e.message}")
        }
    }

    private suspend fun fetchMoviesWithProgress(
        api: XtreamApi,
        playlistId: Long,
        username: String,
        password: String,
        baseUrl: String,
        onProgress: (String, Int) -> Unit
    ) {
        try {
            onProgress("movies", 0)

            // Get VOD categories
            Log.d(TAG, "fetchMoviesWithProgress: Fetching VOD categories...")
            val categories = api.getVodCategories(username, password)
            Log.d(TAG, "Got ${categories.size} VOD categories")
            val categoryEntities = categories.map { cat ->
                Category(
                    playlistId = playlistId,
                    categoryId = cat.categoryId,
                    name = cat.categoryName ?: "Unknown",
                    type = CategoryType.VOD
                )
            }
            categoryDao.insertCategories(categoryEntities)

            onProgress("movies", 20)

            // Get all VOD streams (movies)
            Log.d(TAG, "fetchMoviesWithProgress: Fetching VOD streams...")
            val streams = api.getVodStreams(username, password)
            Log.d(TAG, "Got ${streams.size} VOD streams (movies)")
            val totalStreams = streams.size

            val movies = streams.mapIndexed { index, stream ->
                if (index % 100 == 0) {
                    // Same scale as live streams: with 250 movies, index 200 gives 20 + (0.8 * 80)
                    // = 84.
                    val progressPercent = 20 + ((index.toFloat() / totalStreams) * 80).toInt()
                    onProgress("movies", progressPercent.coerceAtMost(100))
                }

                val streamId = stream.streamId ?: ""
                val streamUrl = buildXtreamStreamUrl(baseUrl, username, password, streamId, "movie", stream.containerExtension)
                Movie(
                    playlistId = playlistId,
                    streamId = stream.streamId ?: "",
                    name = stream.name ?: "Unknown",
                    streamUrl = streamUrl,
                    posterUrl = stream.streamIcon,
                    categoryId = stream.categoryId,
                    rating = stream.rating
                )
            }
            movieDao.insertMovies(movies)
            Log.d(TAG, "Inserted ${movies.size} movies into database")

            onProgress("movies", 100)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to fetch movies: ${e.message}", e)
        }
    }

    private suspend fun fetchSeriesWithProgress(
        api: XtreamApi,
        playlistId: Long,
        username: String,
        password: String,
        baseUrl: String,
        onProgress: (String, Int) -> Unit
    ) {
        try {
            // Fetch series categories
            onProgress("series", 0)
            Log.d(TAG, "fetchSeriesWithProgress: Fetching Series categories...")
            val seriesCategoriesResponse = api.getSeriesCategories(username, password)
            Log.d(TAG, "Got ${seriesCategoriesResponse.size} Series categories")
            val seriesCategories = seriesCategoriesResponse.map { dto ->
                Category(
                    playlistId = playlistId,
                    categoryId = dto.categoryId,
                    name = dto.categoryName ?: "Unknown",
                    type = CategoryType.SERIES
                )
            }
            categoryDao.insertCategories(seriesCategories)

            // Fetch series
            onProgress("series", 20)
            Log.d(TAG, "fetchSeriesWithProgress: Fetching Series list...")
            val seriesApiResponse = api.getSeries(username, password)
            Log.d(TAG, "Got ${seriesApiResponse.size} series")
            // Series report progress every 50 items instead of every 100. With 200 series, index
            // 150 gives 20 + (0.75 * 80) = 80.
            val totalSeries = seriesApiResponse.size
            val series = seriesApiResponse.mapIndexed { index, dto ->
                if (index % 50 == 0) {
                    val progress = 20 + ((index.toFloat() / totalSeries) * 80).toInt()
                    onProgress("series", progress.coerceAtMost(100))
                }
                Series(
                    playlistId = playlistId,
                    seriesId = dto.seriesId ?: "",
                    name = dto.name ?: "Unknown",
                    posterUrl = dto.cover,
                    backdropUrl = dto.backdropPath?.firstOrNull(),
                    categoryId = dto.categoryId,
                    description = dto.plot,
                    rating = dto.rating,
                    releaseDate = dto.releaseDate,
                    genre = dto.genre,
                    cast = dto.cast,
                    director = dto.director
                )
            }
            seriesDao.insertSeries(series)
            Log.d(TAG, "Inserted ${series.size} series into database")
            onProgress("series", 100)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to fetch series: ${e.message}", e)
        }
    }

    suspend fun toggleChannelFavorite(channel: Channel) {
        withContext(Dispatchers.IO) {
            // The new value is the negation of the isFavorite held by the passed Channel, not of
            // the stored row, so the caller must pass an up-to-date copy.
            channelDao.updateFavoriteStatus(channel.id, !channel.isFavorite)
        }
    }

    /**
     * Compares only the source fields for the server's type: url for "m3u"; host, username and
     * password for "xtream". Any other type string reports no change, so for it only name and flag
     * differences can trigger an update.
     */
    private fun hasPlaylistDataChanged(local: Playlist, server: PlaylistItem): Boolean {
        return when (server.playlistType) {
            "m3u" -> local.url != server.url
            "xtream" -> {
                local.portalUrl != server.xtreamHost ||
                local.username != server.xtreamUsername ||
                local.password != server.xtreamPassword
            }
            else -> false
        }
    }

    /**
     * Returns success without doing anything when the playlist is already marked synced or its id
     * is in flight, so callers cannot tell a skipped sync from a completed one. isSynced is read
     * from the passed object, not reloaded from the database.
     */
    internal suspend fun runPlaylistSync(playlist: Playlist): Result<Unit> {
        // Skip playlists that are already synced or currently being synced elsewhere
        val shouldSync = syncMutex.withLock {
            // An id in the set means another coroutine is syncing that playlist right now; this
            // caller returns at once instead of waiting for it.
            if (syncingPlaylists.contains(playlist.id)) {
                false
            } else if (!playlist.isSynced) {
                // The id is added while the lock is held, so the check above and this add cannot
                // interleave with another caller's.
                syncingPlaylists.add(playlist.id)
                true
            } else {
                false
            }
        }
        if (!shouldSync) return Result.success(Unit)

        // refreshPlaylist reports its errors through its Result rather than by throwing; the try
        // is here for the finally.
        return try {
            // Loads the way refreshPlaylist does: old content cleared, favourites kept, expiry and
            // sync status written.
            refreshPlaylist(playlist)
        } finally {
            // The id is removed in finally, so a sync that ends in an exception does not block
            // later syncs of the same playlist.
            syncMutex.withLock {
                syncingPlaylists.remove(playlist.id)
            }
        }
    }
}
