/*
 * Saves playback progress per item, reads it back for one item, lists the most recent items of a
 * type, and wipes it all.
 */
package com.test.fastplayer.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.test.fastplayer.data.model.WatchHistory

@Dao
interface WatchHistoryDao {

    /**
     * Rows are keyed by contentType plus contentId, so REPLACE overwrites the earlier row for the
     * same item instead of failing. Saving progress twice leaves one row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(history: WatchHistory)

    @Query("SELECT * FROM watch_history WHERE contentType = :contentType AND contentId = :contentId")
    suspend fun getByContentId(contentType: String, contentId: Long): WatchHistory?

    @Query("SELECT * FROM watch_history WHERE contentType = :contentType ORDER BY lastWatched DESC LIMIT :limit")
    suspend fun getRecentByTypeSync(contentType: String, limit: Int): List<WatchHistory>

    @Query("DELETE FROM watch_history")
    suspend fun clearAllHistory()
}
