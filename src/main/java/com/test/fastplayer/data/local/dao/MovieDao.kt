/*
 * Stores a playlist's VOD movies and serves them whole, as the first rows, by a list of ids, or by
 * category, along with per-category counts.
 */
package com.test.fastplayer.data.local.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.test.fastplayer.data.model.CategoryCount
import com.test.fastplayer.data.model.Movie

@Dao
interface MovieDao {

    @Query("SELECT * FROM movies WHERE playlistId = :playlistId ORDER BY id")
    fun getMoviesByPlaylist(playlistId: Long): LiveData<List<Movie>>

    @Insert
    suspend fun insertMovies(movies: List<Movie>)

    @Query("DELETE FROM movies WHERE playlistId = :playlistId")
    suspend fun deleteMoviesByPlaylist(playlistId: Long)

    /**
     * Counts movies per categoryId and leaves uncategorised movies out. A category with no movies
     * yields no row rather than a zero. The alias lets the columns fill CategoryCount.
     */
    @Query("SELECT categoryId, COUNT(*) AS count FROM movies WHERE playlistId = :playlistId AND categoryId IS NOT NULL GROUP BY categoryId")
    suspend fun getMovieCountsByCategory(playlistId: Long): List<CategoryCount>

    /**
     * Returns the first limit rows in id order.
     */
    @Query("SELECT * FROM movies WHERE playlistId = :playlistId ORDER BY id LIMIT :limit")
    suspend fun getMoviesLimited(playlistId: Long, limit: Int): List<Movie>

    /**
     * The result is not ordered to match ids, and an id with no row simply produces nothing.
     */
    @Query("SELECT * FROM movies WHERE id IN (:ids)")
    suspend fun getMoviesByIds(ids: List<Long>): List<Movie>

    @Query("SELECT * FROM movies WHERE playlistId = :playlistId AND categoryId = :categoryId ORDER BY id")
    suspend fun getMoviesByCategorySync(playlistId: Long, categoryId: String): List<Movie>
}
