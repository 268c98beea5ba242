/*
 * Holds the series screen state for one playlist: a category list with counts, and the series of
 * the selected category filtered by a search text. setPlaylistId must run first. It loads
 * favorites and recent history, then observes the playlist's series categories from the database,
 * and each emission recounts series per category and rebuilds the category list. The first count
 * load clears the loading flag and loads the selected category. Later picks, favorite toggles and
 * history refreshes reload it through loadSeriesForCategory, which drops a result if the selection
 * changed while it ran.
 */
package com.test.fastplayer.ui.series

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.test.fastplayer.data.local.AppDatabase
import com.test.fastplayer.data.local.dao.SeriesDao
import com.test.fastplayer.data.local.dao.WatchHistoryDao
import com.test.fastplayer.data.model.Category
import com.test.fastplayer.data.model.CategoryType
import com.test.fastplayer.data.model.CategoryWithCount
import com.test.fastplayer.data.model.Series
import com.test.fastplayer.data.repository.PlaylistRepository
import com.test.fastplayer.util.FavoritesStore
import com.test.fastplayer.util.HiddenCategoryStore
import kotlinx.coroutines.launch

class SeriesViewModel(application: Application) : AndroidViewModel(application) {

    private val database = AppDatabase.getDatabase(application)
    private val repository = PlaylistRepository(
        database.playlistDao(),
        database.channelDao(),
        database.categoryDao(),
        database.movieDao(),
        database.seriesDao()
    )
    private val seriesDao: SeriesDao = database.seriesDao()
    private val watchHistoryDao: WatchHistoryDao = database.watchHistoryDao()

    private val _playlistId = MutableLiveData<Long>()
    /**
     * The default matches the first entry that rebuildCategories adds, so the first load uses the
     * capped all-series query.
     */
    private val _selectedCategory = MutableLiveData<String>("All Series")
    private val _searchQuery = MutableLiveData<String>("")

    // Categories from DB with counts
    val categories = MediatorLiveData<List<CategoryWithCount>>()
    val favoriteIds = MutableLiveData<Set<Long>>()

    // Loading state
    private val _isLoading = MutableLiveData(true)
    val isLoading: LiveData<Boolean> = _isLoading

    // Series list — fully from DB, no pagination
    private val _seriesList = MutableLiveData<List<Series>>()
    val seriesList: LiveData<List<Series>> get() = _seriesList

    // Internal state
    private var currentCategories: List<Category> = emptyList()
    private var categoryCounts: Map<String, Int> = emptyMap()
    /**
     * Only the first count load ends the loading state and triggers the initial series load; later
     * category emissions just rebuild the list.
     */
    private var dataLoaded = false
    private var currentCategorySeries: List<Series>       = emptyList()
    /**
     * init and setPlaylistId hand this mutable set itself to favoriteIds, while toggleFavorite and
     * refreshFavorites post copies of it.
     */
    private var favIds: MutableSet<Long>              = mutableSetOf()
    private var lastWatchedSeriesIds: List<Long>      = emptyList()

    init {
        favoriteIds.value = favIds
    }

    // ========== Setup ==========

    fun setPlaylistId(id: Long) {
        _playlistId.value = id
        favIds = FavoritesStore.getSeriesFavorites(getApplication()).toMutableSet()
        favoriteIds.value = favIds
        loadLastWatched()

        val dbCategories = repository.getCategoriesByType(id, CategoryType.SERIES)
        // Each emission replaces currentCategories and recounts; a null emission is treated as no
        // categories.
        categories.addSource(dbCategories) { cats ->
            currentCategories = cats ?: emptyList()
            loadCategoryCounts()
        }
    }

    private fun loadCategoryCounts() {
        viewModelScope.launch {
            // Without a prior setPlaylistId this coroutine exits and nothing is counted.
            val playlistId = _playlistId.value ?: return@launch
            val counts = seriesDao.getSeriesCountsByCategory(playlistId)
            categoryCounts = counts.associate { it.categoryId to it.count }
            rebuildCategories()
            if (!dataLoaded) {
                dataLoaded = true
                _isLoading.value = false
                loadSeriesForCategory()
            }
        }
    }

    private fun loadLastWatched() {
        viewModelScope.launch {
            // Takes the 20 latest "episode" rows; rows without a seriesId drop out and repeats
            // keep their first position, so at most 20 ids remain, in the DAO's order.
            val history = watchHistoryDao.getRecentByTypeSync("episode", 20)
            lastWatchedSeriesIds = history.mapNotNull { it.seriesId }.distinct()
            rebuildCategories()
            if (_selectedCategory.value == "Last Watched") loadSeriesForCategory()
        }
    }

    private fun rebuildCategories() {
        val hiddenNames = HiddenCategoryStore.getHiddenSeriesCategories(getApplication())
        // The "All Series" count sums every category count, e.g. counts 5 and 3 give 8, even
        // though the list it loads is capped at 1000.
        val allCount    = categoryCounts.values.sum()
        val result      = mutableListOf<CategoryWithCount>()

        result.add(CategoryWithCount("All Series", allCount))
        // Last Watched is listed only when there is history, while Favorites is listed even at
        // zero.
        if (lastWatchedSeriesIds.isNotEmpty())
            result.add(CategoryWithCount("Last Watched", lastWatchedSeriesIds.size))
        result.add(CategoryWithCount("Favorites", favIds.size))

        val addedCategories = mutableSetOf<String>()
        for (cat in currentCategories) {
            // Names are deduplicated and counts are looked up by categoryId, falling back to the
            // name. With two "Drama" categories, id "4" with 0 series and id "9" with 7, the first
            // is skipped and not recorded by name, so the second is listed with 7.
            if (cat.name in addedCategories) continue
            if (cat.name in hiddenNames) continue
            val categoryId = cat.categoryId ?: cat.name
            val count = categoryCounts[categoryId] ?: 0
            if (count > 0) {
                result.add(CategoryWithCount(cat.name, count))
                addedCategories.add(cat.name)
            }
        }
        categories.value = result
    }

    fun getCategoryNameForId(categoryId: String?): String? {
        if (categoryId == null) return null
        // Accepts either an id or a name; a value matching neither comes back unchanged.
        val cat = currentCategories.firstOrNull { it.categoryId == categoryId || it.name == categoryId }
        return cat?.name ?: categoryId
    }

    // ========== Category Selection ==========

    fun selectCategory(category: String) {
        _selectedCategory.value = category
        loadSeriesForCategory()
    }

    fun searchSeries(query: String) {
        _searchQuery.value = query
        applySearchFilter()
    }

    // ========== Favorites ==========

    fun toggleFavorite(series: Series) {
        viewModelScope.launch {
            if (favIds.contains(series.id)) {
                favIds.remove(series.id)
            } else {
                favIds.add(series.id)
            }
            FavoritesStore.saveSeriesFavorites(getApplication(), favIds)
            // A copy is posted so observers get a new set rather than the one being edited.
            favoriteIds.postValue(favIds.toSet())
            rebuildCategories()
            // Reloading only for the Favorites view makes an unfavorited series leave that list at
            // once.
            if (_selectedCategory.value == "Favorites") loadSeriesForCategory()
        }
    }

    fun refreshFavorites() {
        favIds = FavoritesStore.getSeriesFavorites(getApplication()).toMutableSet()
        favoriteIds.postValue(favIds.toSet())
        rebuildCategories()
        if (_selectedCategory.value == "Favorites") loadSeriesForCategory()
    }

    fun refreshLastWatched() {
        loadLastWatched()
    }

    // ========== Load Series ==========

    private fun loadSeriesForCategory() {
        viewModelScope.launch {
            val playlistId = _playlistId.value ?: return@launch
            val category   = _selectedCategory.value ?: "All Series"
            // Each branch mirrors how rebuildCategories counted that entry; an empty favorites or
            // history set skips the database.
            val loaded = when (category) {
                "All Series" -> seriesDao.getSeriesLimited(playlistId, 1000) // capped at 1000
                "Favorites" -> if (favIds.isEmpty()) emptyList()
                else seriesDao.getSeriesByIds(favIds.toList())
                "Last Watched" -> if (lastWatchedSeriesIds.isEmpty()) emptyList()
                else seriesDao.getSeriesByIds(lastWatchedSeriesIds)
                else -> {
                    // The first category of this name with series, as in the listed count.
                    val catId = currentCategories
                        .firstOrNull { it.name == category && (categoryCounts[it.categoryId ?: it.name] ?: 0) > 0 }
                        ?.let { it.categoryId ?: it.name }
                    // The id chosen is the one whose count was listed, so the shown count and the
                    // loaded list refer to the same category.
                    if (catId != null) seriesDao.getSeriesByCategorySync(playlistId, catId)
                    else emptyList()
                }
            }

            // A pick made while this query ran owns the list, so this result is dropped.
            if (_selectedCategory.value != category) return@launch
            currentCategorySeries = loaded
            applySearchFilter()
        }
    }

    private fun applySearchFilter() {
        val query = _searchQuery.value ?: ""
        // A blank query shows the whole loaded list; otherwise names are matched by
        // case-insensitive substring, e.g. "war" matches "Star Wars".
        _seriesList.value = if (query.isBlank()) {
            currentCategorySeries
        } else {
            currentCategorySeries.filter { it.name.contains(query, ignoreCase = true) }
        }
    }
}
