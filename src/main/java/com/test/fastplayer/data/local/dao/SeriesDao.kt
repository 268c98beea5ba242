/*
 * Stores series, their seasons and their episodes. Series and episodes carry a playlistId, but
 * seasons link only to a series row id, so clearing a playlist removes seasons through the series
 * table. The per-series and per-season queries serve a single series' detail:
 * deleteSeasonsBySeries and deleteEpisodesBySeries clear its rows, and insertSeasons and
 * insertEpisodes add new ones.
 */
package com.test.fastplayer.data.local.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.test.fastplayer.data.model.CategoryCount
import com.test.fastplayer.data.model.Episode
import com.test.fastplayer.data.model.Season
import com.test.fastplayer.data.model.Series

/**
 * Series, their seasons and their episodes.
 */
@Dao
interface SeriesDao {

    /**
     * Observed list, so it updates whenever a playlist's series rows change.
     */
    @Query("SELECT * FROM series WHERE playlistId = :playlistId ORDER BY id")
    fun getSeriesByPlaylist(playlistId: Long): LiveData<List<Series>>

    /**
     * Ordered by seasonNumber rather than by id, so seasons appear in numeric order whatever order
     * they were inserted in.
     */
    @Query("SELECT * FROM seasons WHERE seriesId = :seriesId ORDER BY seasonNumber")
    fun getSeasonsBySeries(seriesId: Long): LiveData<List<Season>>

    /**
     * Looks up by local row id, not by the string seriesId column.
     */
    @Query("SELECT * FROM series WHERE id = :id")
    suspend fun getSeriesById(id: Long): Series?

    @Insert
    suspend fun insertSeries(series: List<Series>)

    /**
     * Leaves this playlist's seasons in place. Either order with deleteSeasonsByPlaylist still
     * clears them: run first, it finds them through these series, and run after, its orphan clause
     * catches them. The orphan clause also removes seasons left behind by series that other
     * playlists already deleted.
     */
    @Query("DELETE FROM series WHERE playlistId = :playlistId")
    suspend fun deleteSeriesByPlaylist(playlistId: Long)

    /**
     * Seasons carry no playlistId. Callers delete the series first, so seasons whose series row is
     * already gone are removed as well.
     */
    @Query("DELETE FROM seasons WHERE seriesId IN (SELECT id FROM series WHERE playlistId = :playlistId) OR seriesId NOT IN (SELECT id FROM series)")
    suspend fun deleteSeasonsByPlaylist(playlistId: Long)

    /**
     * Episodes carry their own playlistId, so this works whether or not their series and seasons
     * still exist.
     */
    @Query("DELETE FROM episodes WHERE playlistId = :playlistId")
    suspend fun deleteEpisodesByPlaylist(playlistId: Long)

    /**
     * Each of these two deletes compares against the seriesId column of its own table and clears
     * one series' detail rows.
     */
    @Query("DELETE FROM episodes WHERE seriesId = :seriesId")
    suspend fun deleteEpisodesBySeries(seriesId: Long)

    @Query("DELETE FROM seasons WHERE seriesId = :seriesId")
    suspend fun deleteSeasonsBySeries(seriesId: Long)

    @Insert
    suspend fun insertSeasons(seasons: List<Season>)

    @Query("SELECT * FROM seasons WHERE seriesId = :seriesId ORDER BY seasonNumber")
    suspend fun getSeasonsBySeriesSync(seriesId: Long): List<Season>

    @Insert
    suspend fun insertEpisodes(episodes: List<Episode>)

    /**
     * Ordered by episodeNumber, so episodes appear in numeric order within the season.
     */
    @Query("SELECT * FROM episodes WHERE seasonId = :seasonId ORDER BY episodeNumber")
    suspend fun getEpisodesBySeasonSync(seasonId: Long): List<Episode>

    /**
     * Uses the same grouping as the movie count: uncategorised series are skipped, and empty
     * categories produce no row.
     */
    @Query("SELECT categoryId, COUNT(*) AS count FROM series WHERE playlistId = :playlistId AND categoryId IS NOT NULL GROUP BY categoryId")
    suspend fun getSeriesCountsByCategory(playlistId: Long): List<CategoryCount>

    /**
     * Returns the first limit series in id order.
     */
    @Query("SELECT * FROM series WHERE playlistId = :playlistId ORDER BY id LIMIT :limit")
    suspend fun getSeriesLimited(playlistId: Long, limit: Int): List<Series>

    @Query("SELECT * FROM series WHERE id IN (:ids)")
    suspend fun getSeriesByIds(ids: List<Long>): List<Series>

    /**
     * categoryId is matched as a string, and series with a null categoryId never match.
     */
    @Query("SELECT * FROM series WHERE playlistId = :playlistId AND categoryId = :categoryId ORDER BY id")
    suspend fun getSeriesByCategorySync(playlistId: Long, categoryId: String): List<Series>
}
