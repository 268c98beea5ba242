/*
 * Stores a playlist's live channels and their favourite flags. Favourites live on rows whose ids
 * change when channels are deleted and reinserted. To carry them across, a caller reads
 * getFavoriteStreamUrls before deleting and passes the list to restoreFavoritesByStreamUrls after
 * inserting.
 */
package com.test.fastplayer.data.local.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.test.fastplayer.data.model.Channel

@Dao
interface ChannelDao {

    @Query("SELECT * FROM channels WHERE playlistId = :playlistId ORDER BY id")
    fun getChannelsByPlaylist(playlistId: Long): LiveData<List<Channel>>

    @Query("SELECT * FROM channels WHERE playlistId = :playlistId AND isFavorite = 1 ORDER BY id")
    fun getFavoriteChannels(playlistId: Long): LiveData<List<Channel>>

    @Insert
    suspend fun insertChannels(channels: List<Channel>)

    @Query("DELETE FROM channels WHERE playlistId = :playlistId")
    suspend fun deleteChannelsByPlaylist(playlistId: Long)

    @Query("SELECT streamUrl FROM channels WHERE playlistId = :playlistId AND isFavorite = 1")
    suspend fun getFavoriteStreamUrls(playlistId: Long): List<String>

    /**
     * Every channel in the playlist whose URL is in the list is marked. If two channels share a
     * URL, both become favourites.
     */
    @Query("UPDATE channels SET isFavorite = 1 WHERE playlistId = :playlistId AND streamUrl IN (:streamUrls)")
    suspend fun restoreFavoritesByStreamUrls(playlistId: Long, streamUrls: List<String>)

    /**
     * Identifies the channel by its local row id only, with no playlistId check.
     */
    @Query("UPDATE channels SET isFavorite = :isFavorite WHERE id = :channelId")
    suspend fun updateFavoriteStatus(channelId: Long, isFavorite: Boolean)
}
