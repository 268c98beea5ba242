package com.test.fastplayer.util

import android.content.Context

/**
 * Favourite movie and series ids, kept in SharedPreferences. Every getter returns a fresh set
 * that the caller may change and then save.
 */
object FavoritesStore {

    private const val PREFS_NAME = "favorites_prefs"
    private const val KEY_MOVIES = "movie_favorites"
    private const val KEY_SERIES = "series_favorites"

    fun getMovieFavorites(context: Context): MutableSet<Long> = getIds(context, KEY_MOVIES)

    fun saveMovieFavorites(context: Context, ids: Set<Long>) = saveIds(context, KEY_MOVIES, ids)

    fun getSeriesFavorites(context: Context): MutableSet<Long> = getIds(context, KEY_SERIES)

    fun saveSeriesFavorites(context: Context, ids: Set<Long>) = saveIds(context, KEY_SERIES, ids)

    private fun getIds(context: Context, key: String): MutableSet<Long> {
        val stored = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getStringSet(key, emptySet()) ?: emptySet()
        return stored.mapNotNull { it.toLongOrNull() }.toMutableSet()
    }

    private fun saveIds(context: Context, key: String, ids: Set<Long>) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putStringSet(key, ids.map { it.toString() }.toSet())
            .apply()
    }
}
