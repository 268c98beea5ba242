/*
 * Reads, inserts and clears a playlist's category rows. Each row is tagged with a CategoryType,
 * and reads filter on it and return rows in id order.
 */
package com.test.fastplayer.data.local.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.test.fastplayer.data.model.Category
import com.test.fastplayer.data.model.CategoryType

@Dao
interface CategoryDao {

    @Query("SELECT * FROM categories WHERE playlistId = :playlistId AND type = :type ORDER BY id")
    fun getCategoriesByType(playlistId: Long, type: CategoryType): LiveData<List<Category>>

    /**
     * Runs the same query as getCategoriesByType, but returns the result once instead of as
     * observed LiveData, so coroutines can await it directly.
     */
    @Query("SELECT * FROM categories WHERE playlistId = :playlistId AND type = :type ORDER BY id")
    suspend fun getCategoriesByTypeSync(playlistId: Long, type: CategoryType): List<Category>

    @Insert
    suspend fun insertCategories(categories: List<Category>)

    @Query("DELETE FROM categories WHERE playlistId = :playlistId")
    suspend fun deleteCategoriesByPlaylist(playlistId: Long)
}
