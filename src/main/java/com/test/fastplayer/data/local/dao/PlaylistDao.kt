/*
 * Manages playlist rows: listing them, finding one by local id or serverId, and creating, updating
 * and deleting them. It also makes targeted column updates for the active flag, expiry, sync
 * state, EPG URL and credentials. deactivateAllPlaylists and activatePlaylist are separate
 * statements. Switching the active playlist takes both calls, and running them inside
 * inTransaction means a failure between the two cannot leave no playlist active.
 */
package com.test.fastplayer.data.local.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.test.fastplayer.data.model.Playlist
import com.test.fastplayer.data.model.PlaylistType

@Dao
interface PlaylistDao {

    @Query("SELECT * FROM playlists ORDER BY id")
    fun getAllPlaylists(): LiveData<List<Playlist>>

    @Query("SELECT * FROM playlists ORDER BY id")
    suspend fun getAllPlaylistsList(): List<Playlist>

    /**
     * If several rows are flagged active, the lowest id is returned. Returns null when none is
     * flagged.
     */
    @Query("SELECT * FROM playlists WHERE isActive = 1 ORDER BY id LIMIT 1")
    suspend fun getActivePlaylist(): Playlist?

    @Query("SELECT * FROM playlists WHERE id = :id")
    suspend fun getPlaylistById(id: Long): Playlist?

    @Query("SELECT * FROM playlists WHERE serverId = :serverId LIMIT 1")
    suspend fun getPlaylistByServerId(serverId: String): Playlist?

    @Insert
    suspend fun insertPlaylist(playlist: Playlist): Long

    /**
     * Update and Delete find the row by primary key. The Playlist passed in must carry its stored
     * id, because one with the default id 0 matches no row.
     */
    @Update
    suspend fun updatePlaylist(playlist: Playlist)

    @Delete
    suspend fun deletePlaylist(playlist: Playlist)

    /**
     * Clears the flag on every row, including the one about to be activated.
     */
    @Query("UPDATE playlists SET isActive = 0")
    suspend fun deactivateAllPlaylists()

    @Query("UPDATE playlists SET isActive = 1 WHERE id = :id")
    suspend fun activatePlaylist(id: Long)

    /** expiryDate is in unix seconds. */
    @Query("UPDATE playlists SET expiryDate = :expiryDate WHERE id = :id")
    suspend fun updateExpiryDate(id: Long, expiryDate: Long)

    /**
     * Also sets isSynced to 1, so every call marks the playlist as synced.
     */
    @Query("UPDATE playlists SET lastSyncTime = :syncTime, isSynced = 1 WHERE id = :id")
    suspend fun updateSyncStatus(id: Long, syncTime: Long)

    /**
     * Changes only the EPG URL and leaves stored programmes as they are.
     */
    @Query("UPDATE playlists SET epgUrl = :epgUrl WHERE id = :id")
    suspend fun updateEpgUrl(id: Long, epgUrl: String)

    /**
     * Overwrites type and all three credential columns together. The name, url, epgUrl and sync
     * columns stay unchanged.
     */
    @Query("UPDATE playlists SET type = :type, portalUrl = :portalUrl, username = :username, password = :password WHERE id = :id")
    suspend fun updatePlaylistTypeAndCredentials(
        id: Long,
        type: PlaylistType,
        portalUrl: String,
        username: String,
        password: String
    )

    /** Removes server-managed playlists (serverId set) whose serverId is not in the list. */
    @Query("DELETE FROM playlists WHERE serverId IS NOT NULL AND serverId NOT IN (:serverIds)")
    suspend fun deleteServerPlaylistsNotIn(serverIds: List<String>)

    /** Runs [block] as one transaction: when it throws, every write it made is rolled back. */
    @Transaction
    suspend fun inTransaction(block: suspend () -> Unit) = block()
}
