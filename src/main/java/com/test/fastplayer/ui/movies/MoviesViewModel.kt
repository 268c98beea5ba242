/*
 * Backs a movie-browsing screen: a category list with counts, the movies of the selected category,
 * and a name search over them. setPlaylistId must run first, since both loaders quit while no
 * playlist id is set. After that, each emission of the VOD category stream fetches per-category
 * counts and rebuilds the list. The first such load also clears the loading flag and loads the
 * selected category. The synthetic entries "All Movies", "Last Watched" and "Favorites" draw on
 * favIds and lastWatchedIds, which rebuildCategories and loadMoviesForCategory both read. Loaded
 * movies go into currentCategoryMovies, and applySearchFilter narrows them into movies.
 */
package com.test.fastplayer.ui.movies

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.test.fastplayer.data.local.AppDatabase
import com.test.fastplayer.data.model.Category
import com.test.fastplayer.data.model.CategoryType
import com.test.fastplayer.data.model.CategoryWithCount
import com.test.fastplayer.data.model.Movie
import com.test.fastplayer.data.repository.PlaylistRepository
import com.test.fastplayer.util.FavoritesStore
import com.test.fastplayer.util.HiddenCategoryStore
import kotlinx.coroutines.launch

class MoviesViewModel(application: Application) : AndroidViewModel(application) {

    private val database = AppDatabase.getDatabase(application)
    /**
     * The repository supplies only the category stream; counts and movie lists come from movieDao
     * directly.
     */
    private val repository = PlaylistRepository(
        database.playlistDao(),
        database.channelDao(),
        database.categoryDao(),
        database.movieDao(),
        database.seriesDao()
    )
    private val movieDao = database.movieDao()
    private val watchHistoryDao = database.watchHistoryDao()

    private val _playlistId = MutableLiveData<Long>()
    /**
     * The synthetic names are matched as literal strings here, in the loaders and in the favorite
     * refreshers, so a rename must touch every one.
     */
    private val _selectedCategory = MutableLiveData<String>("All Movies")
    private val _searchQuery = MutableLiveData("")

    // Exposed LiveData
    val categories = MediatorLiveData<List<CategoryWithCount>>()
    /**
     * Holds favIds itself at first; toggleFavorite and refreshFavorites later post copies.
     */
    val favoriteIds = MutableLiveData<Set<Long>>()
    private val _isLoading = MutableLiveData(true)
    val isLoading: LiveData<Boolean> = _isLoading
    private val _movies = MutableLiveData<List<Movie>>()
    val movies: LiveData<List<Movie>> = _movies

    /**
     * Makes the first-load branch in loadCategoryCounts run once per ViewModel.
     */
    private var dataLoaded = false
    private var currentCategories = emptyList<Category>()
    /**
     * Keyed by the category ids the DAO returns; lookups use categoryId, or name when that is
     * null.
     */
    private var categoryCounts = emptyMap<String, Int>()
    private var currentCategoryMovies = emptyList<Movie>()

    private var favIds = mutableSetOf<Long>()
    private var lastWatchedIds = emptyList<Long>()

    init {
        favoriteIds.value = favIds
    }

    /**
     * The id is set before the loaders launch because each reads it. Each call adds the category
     * stream as another source of categories.
     */
    fun setPlaylistId(id: Long) {
        _playlistId.value = id

        favIds = FavoritesStore.getMovieFavorites(getApplication()).toMutableSet()
        favoriteIds.value = favIds

        loadLastWatched()

        val categoriesSource = repository.getCategoriesByType(id, CategoryType.VOD)

        // A null emission counts as no categories. Every emission, the first included, re-queries
        // counts.
        categories.addSource(categoriesSource) { cats ->
            currentCategories = cats ?: emptyList()
            loadCategoryCounts()
        }
    }

    private fun loadCategoryCounts() {
        viewModelScope.launch {
            val playlistId = _playlistId.value ?: return@launch
            val counts = movieDao.getMovieCountsByCategory(playlistId)
            // If the DAO returns a category id twice, the later row's count wins.
            categoryCounts = counts.associate { it.categoryId to it.count }

            rebuildCategories()

            // Na primeira carga: marcar como carregado, esconder o loading e carregar os filmes
            if (!dataLoaded) {
                dataLoaded = true
                _isLoading.value = false
                loadMoviesForCategory()
            }
        }
    }

    private fun loadLastWatched() {
        viewModelScope.launch {
            // Takes the 20 most recent "movie" history entries; the Last Watched count is the size
            // of this list.
            val history = watchHistoryDao.getRecentByTypeSync("movie", 20)
            lastWatchedIds = history.map { it.contentId }
            rebuildCategories()
            if (_selectedCategory.value == "Last Watched") {
                loadMoviesForCategory()
            }
        }
    }

    /**
     * Flips membership, persists the whole set, then updates the Favorites count. It reloads the
     * list only if Favorites is the current view.
     */
    fun toggleFavorite(movie: Movie) {
        viewModelScope.launch {
            if (favIds.contains(movie.id)) {
                favIds.remove(movie.id)
            } else {
                favIds.add(movie.id)
            }
            FavoritesStore.saveMovieFavorites(getApplication(), favIds)
            // Observers get a copy, so later changes to favIds do not alter a set they already
            // hold.
            favoriteIds.postValue(favIds.toSet())
            rebuildCategories()
            if (_selectedCategory.value == "Favorites") {
                loadMoviesForCategory()
            }
        }
    }

    /**
     * Re-reads favorites from the store, for favorites that changed outside this ViewModel.
     */
    fun refreshFavorites() {
        favIds = FavoritesStore.getMovieFavorites(getApplication()).toMutableSet()
        favoriteIds.postValue(favIds.toSet())
        rebuildCategories()
        if (_selectedCategory.value == "Favorites") {
            loadMoviesForCategory()
        }
    }

    private fun rebuildCategories() {
        val hiddenNames = HiddenCategoryStore.getHiddenVodCategories(getApplication())
        // Sums hidden categories too: with counts {a:3, b:5} and b hidden, All Movies shows 8 but
        // only a is listed, with 3.
        val allCount = categoryCounts.values.sum()
        val result = mutableListOf<CategoryWithCount>()
        result.add(CategoryWithCount("All Movies", allCount))

        if (lastWatchedIds.isNotEmpty()) {
            result.add(CategoryWithCount("Last Watched", lastWatchedIds.size))
        }
        result.add(CategoryWithCount("Favorites", favIds.size))

        // A name is listed once, by its first category with a positive count. If two "Drama"
        // entries have counts 0 and 4, the second one is shown, with 4.
        val seenNames = mutableSetOf<String>()
        for (cat in currentCategories) {
            if (cat.name !in seenNames && cat.name !in hiddenNames) {
                val effectiveId = cat.categoryId ?: cat.name
                val count = categoryCounts[effectiveId] ?: 0
                if (count > 0) {
                    result.add(CategoryWithCount(cat.name, count))
                    seenNames.add(cat.name)
                }
            }
        }

        categories.value = result
    }

    /**
     * Retorna o nome da categoria a partir do categoryId (casa por categoryId ou name; senão retorna o próprio categoryId).
     */
    fun getCategoryNameForId(categoryId: String?): String? {
        if (categoryId == null) return null
        // Primeira categoria cujo categoryId ou name seja igual ao valor recebido
        return currentCategories.find { it.categoryId == categoryId || it.name == categoryId }?.name
            ?: categoryId
    }

    fun selectCategory(category: String) {
        _selectedCategory.value = category
        loadMoviesForCategory()
    }

    fun searchMovies(query: String) {
        _searchQuery.value = query
        applySearchFilter()
    }

    private fun loadMoviesForCategory() {
        viewModelScope.launch {
            val playlistId = _playlistId.value ?: return@launch
            val selected = _selectedCategory.value ?: "All Movies"

            val movies = when (selected) {
                "All Movies" -> {
                    // Capped at 1000 rows, while the All Movies count is the full sum, so the
                    // count can exceed the rows shown.
                    movieDao.getMoviesLimited(playlistId, 1000)
                }
                "Favorites" -> {
                    if (favIds.isEmpty()) emptyList()
                    else movieDao.getMoviesByIds(favIds.toList())
                }
                "Last Watched" -> {
                    if (lastWatchedIds.isEmpty()) emptyList()
                    else movieDao.getMoviesByIds(lastWatchedIds)
                }
                else -> {
                    // Enviar category_id (ou name como fallback) para a query
                    // The first category of this name with movies, as in the listed count.
                    val cat = currentCategories.find { it.name == selected && (categoryCounts[it.categoryId ?: it.name] ?: 0) > 0 }
                    // With no matching category this is null and the list is empty.
                    val catId = cat?.categoryId ?: cat?.name
                    if (catId == null) emptyList()
                    else movieDao.getMoviesByCategorySync(playlistId, catId)
                }
            }

            // A pick made while this query ran owns the list, so this result is dropped.
            if (_selectedCategory.value != selected) return@launch
            // Stored unfiltered so a later search can re-filter without querying again.
            currentCategoryMovies = movies
            applySearchFilter()
        }
    }

    /**
     * A case-insensitive substring match on the name. A blank query, even all spaces, shows the
     * whole list. It runs after every load, so the query carries over when the category changes.
     */
    private fun applySearchFilter() {
        val query = _searchQuery.value ?: ""
        _movies.value = if (query.isBlank()) {
            currentCategoryMovies
        } else {
            currentCategoryMovies.filter {
                it.name.contains(query, ignoreCase = true)
            }
        }
    }

    /**
     * Lets the screen pick up new history. The list reloads only if Last Watched is selected.
     */
    fun refreshLastWatched() {
        loadLastWatched()
    }
}
