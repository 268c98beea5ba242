package com.test.fastplayer.util

import android.content.Context

/**
 * Names of the categories hidden from the Live TV, Movies and Series lists, kept in
 * SharedPreferences.
 */
object HiddenCategoryStore {

    private const val PREFS_NAME = "hidden_categories_prefs"
    private const val KEY_LIVE = "hidden_live"
    private const val KEY_VOD = "hidden_vod"
    private const val KEY_SERIES = "hidden_series"

    fun getHiddenLiveCategories(context: Context): Set<String> = getNames(context, KEY_LIVE)

    fun setHiddenLiveCategories(context: Context, names: Set<String>) = saveNames(context, KEY_LIVE, names)

    fun getHiddenVodCategories(context: Context): Set<String> = getNames(context, KEY_VOD)

    fun setHiddenVodCategories(context: Context, names: Set<String>) = saveNames(context, KEY_VOD, names)

    fun getHiddenSeriesCategories(context: Context): Set<String> = getNames(context, KEY_SERIES)

    fun setHiddenSeriesCategories(context: Context, names: Set<String>) = saveNames(context, KEY_SERIES, names)

    private fun getNames(context: Context, key: String): Set<String> =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getStringSet(key, emptySet())?.toSet() ?: emptySet()

    private fun saveNames(context: Context, key: String, names: Set<String>) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putStringSet(key, names.toSet())
            .apply()
    }
}
