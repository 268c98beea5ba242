/*
 * Stores EPG programmes per playlist and answers time-window questions about one EPG channel id.
 * The lookup queries filter on epgChannelId alone, not on playlistId. Programmes stored for
 * different playlists under the same channel id therefore all take part in the same answers.
 */
package com.test.fastplayer.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.test.fastplayer.data.model.EpgProgramme

/**
 * Times are epoch milliseconds.
 */
@Dao
interface EpgDao {

    @Insert
    suspend fun insertProgrammes(programmes: List<EpgProgramme>)

    @Query("DELETE FROM epg_programmes WHERE playlistId = :playlistId")
    suspend fun deleteProgrammesByPlaylist(playlistId: Long)

    /**
     * Applies across every playlist. A programme whose endTime equals cutoff is kept, because the
     * test is strictly less than.
     */
    @Query("DELETE FROM epg_programmes WHERE endTime < :cutoff")
    suspend fun deleteOldProgrammes(cutoff: Long)

    /**
     * A programme is current when now falls in the half-open span startTime to endTime. For
     * example, with now = 1000, a 900–1000 programme is excluded and a 1000–1100 one is returned.
     * When entries overlap, the latest start wins.
     */
    @Query("SELECT * FROM epg_programmes WHERE epgChannelId = :epgChannelId AND startTime <= :now AND endTime > :now ORDER BY startTime DESC LIMIT 1")
    suspend fun getCurrentProgramme(epgChannelId: String, now: Long): EpgProgramme?

    @Query("SELECT * FROM epg_programmes WHERE epgChannelId = :epgChannelId AND startTime > :now ORDER BY startTime LIMIT 1")
    suspend fun getNextProgramme(epgChannelId: String, now: Long): EpgProgramme?

    @Query("SELECT * FROM epg_programmes WHERE epgChannelId = :epgChannelId AND startTime > :now ORDER BY startTime LIMIT :limit")
    suspend fun getUpcomingProgrammes(epgChannelId: String, now: Long, limit: Int): List<EpgProgramme>

    /**
     * This is an overlap test, not a containment test. For a window of 100–200, a programme
     * running 50–150 is returned, while one running 200–300 is not.
     */
    @Query("SELECT * FROM epg_programmes WHERE epgChannelId = :epgChannelId AND endTime > :startTime AND startTime < :endTime ORDER BY startTime")
    suspend fun getProgrammesInRange(epgChannelId: String, startTime: Long, endTime: Long): List<EpgProgramme>

    /**
     * Counts only this playlist's programmes, so it shows whether EPG data has been loaded for it.
     */
    @Query("SELECT COUNT(*) FROM epg_programmes WHERE playlistId = :playlistId")
    suspend fun getProgrammeCount(playlistId: Long): Int
}
