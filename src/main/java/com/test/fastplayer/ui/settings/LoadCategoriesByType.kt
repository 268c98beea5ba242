/*
 * Suspends while the category DAO returns the categories of the given type that belong to one
 * playlist, matched by its id.
 */
package com.test.fastplayer.ui.settings

import com.test.fastplayer.data.local.AppDatabase
import com.test.fastplayer.data.model.Category
import com.test.fastplayer.data.model.CategoryType
import com.test.fastplayer.data.model.Playlist

    internal suspend fun loadCategoriesByType(
        database: AppDatabase,
        playlist: Playlist,
        type: CategoryType
    ): List<Category> = database.categoryDao().getCategoriesByTypeSync(playlist.id, type)
