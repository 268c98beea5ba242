/*
 * Builds the live TV screen's state from a playlist's categories, channels and favorites in the
 * local database: a category list with per-category counts and a channel list filtered by the
 * selected category and by search text. setPlaylistId attaches database LiveData sources to the
 * categories mediator. Those callbacks cache the channel lists in fields, and updateChannels reads
 * the fields whenever the data, the selection or the query changes. Until setPlaylistId has run
 * and its sources have emitted, the caches are empty and so are the channel results. The EPG part
 * fetches current, next and upcoming programmes and loads a guide from a URL, with a flag that
 * blocks overlapping loads.
 */
package com.test.fastplayer.ui.live

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.test.fastplayer.data.local.AppDatabase
import com.test.fastplayer.data.model.Category
import com.test.fastplayer.data.model.CategoryWithCount
import com.test.fastplayer.data.model.Channel
import com.test.fastplayer.data.model.EpgProgramme
import com.test.fastplayer.data.repository.EpgRepository
import com.test.fastplayer.data.repository.PlaylistRepository
import com.test.fastplayer.util.HiddenCategoryStore
import kotlinx.coroutines.launch

class LiveTVViewModel(application: Application) : AndroidViewModel(application) {
    
    private val database = AppDatabase.getDatabase(application)
    private val repository = PlaylistRepository(
        database.playlistDao(),
        database.channelDao(),
        database.categoryDao(),
        database.movieDao(),
        database.seriesDao()
    )
    private val epgRepository = EpgRepository(database.epgDao())
    
    private val _playlistId = MutableLiveData<Long>()
    private val _selectedCategory = MutableLiveData<String>("All Channels")
    private val _searchQuery = MutableLiveData<String>("")
    private val _isLoading = MutableLiveData<Boolean>(true)
    val isLoading: LiveData<Boolean> = _isLoading
    /**
     * Makes isLoading switch to false only on the first channel emission; later emissions leave it
     * alone.
     */
    private var dataLoaded = false
    
    /**
     * This mediator owns every database subscription. Its sources are observed only while
     * categories itself has an active observer, so the channel caches stay unfilled if the UI
     * observes only channels.
     */
    val categories = MediatorLiveData<List<CategoryWithCount>>()
    
    private val _channels = MediatorLiveData<List<Channel>>()

    /**
     * The mediator replays each source's current value when it becomes active, so updateChannels
     * runs as soon as channels is first observed.
     */
    init {
        _channels.addSource(_selectedCategory) { updateChannels() }
        _channels.addSource(_searchQuery) { updateChannels() }
    }

    val channels: LiveData<List<Channel>> get() = _channels
    
    /**
     * Written only by the source callbacks in setPlaylistId and read by updateChannels.
     */
    private var currentAllChannels: List<Channel> = emptyList()
    private var currentFavoriteChannels: List<Channel> = emptyList()

    fun selectCategory(category: String) {
        _selectedCategory.value = category
    }

    fun searchChannels(query: String) {
        _searchQuery.value = query
    }

    fun setPlaylistId(id: Long) {
        _playlistId.value = id
        
        // Load categories and channels, combining with favorites for counts
        val dbCategories = repository.getCategories(id)
        val rawChannels = repository.getChannels(id)
        val favs = repository.getFavoriteChannels(id)
        
        // The list always starts with the two fixed entries, followed by database categories in
        // their order. For example, channels keyed "5", "5" and "news", with categories (id "5",
        // name "Sports") and (no id, name "news"), give Sports 2 and news 1.
        val updateCategories = {
            val cats = dbCategories.value ?: emptyList()
            val chans = rawChannels.value ?: emptyList()
            val favChans = favs.value ?: emptyList()
            
            currentCategories = cats
            
            val channelsByCategoryKey = chans.groupingBy { it.category }.eachCount()
            val list = mutableListOf<CategoryWithCount>()
            list.add(CategoryWithCount("All Channels", chans.size))
            list.add(CategoryWithCount("Favorites", favChans.size))
            
            val hidden = HiddenCategoryStore.getHiddenLiveCategories(getApplication())
            val seen = mutableSetOf<String>()
            
            cats.forEach { category ->
                if (category.name !in seen && category.name !in hidden) {
                    // The key must match how Channel.category is stored: the id when present,
                    // otherwise the name.
                    val key = category.categoryId ?: category.name
                    val count = channelsByCategoryKey[key] ?: 0
                    // An empty category is neither listed nor marked seen, so a later category
                    // with the same name that has channels can still take its place.
                    if (count > 0) {
                        list.add(CategoryWithCount(category.name, count))
                        seen.add(category.name)
                    }
                }
            }
            categories.value = list
        }
        
        categories.addSource(dbCategories) { updateCategories() }
        // Channel changes affect both the counts and the visible list, so both are rebuilt.
        categories.addSource(rawChannels) { chans ->
            currentAllChannels = chans
            if (!dataLoaded) {
                dataLoaded = true
                _isLoading.value = false
            }
            updateCategories()
            updateChannels()
        }
        // Favorite changes always alter the Favorites count but change the visible list only while
        // Favorites is selected.
        categories.addSource(favs) { favChans ->
            currentFavoriteChannels = favChans
            updateCategories() // Update counts
            if (_selectedCategory.value == "Favorites") {
                updateChannels() // Refresh list if we are viewing Favorites
            }
        }
    }
    
    /**
     * Filled inside updateCategories; both the name lookup below and category filtering depend on
     * it.
     */
    private var currentCategories: List<Category> = emptyList()

    /** The category name for a channel's category key (an Xtream id or an M3U group name). */
    fun getCategoryNameForId(categoryId: String?): String? =
        currentCategories.find { it.categoryId == categoryId || it.name == categoryId }?.name ?: categoryId

    /**
     * The two fixed names are handled first. Any other name is resolved back to a channel key,
     * using the same first-match-with-channels rule that the counts use.
     */
    private fun updateChannels() {
        val category = _selectedCategory.value ?: "All Channels"
        val query = _searchQuery.value ?: ""

        val baseChannels = when (category) {
            "All Channels" -> currentAllChannels
            "Favorites" -> currentFavoriteChannels
            else -> {
                // Determine ID
                val matchedCategory = currentCategories.find { cat ->
                    cat.name == category && currentAllChannels.any { it.category == (cat.categoryId ?: cat.name) }
                }
                // The first category with this name that has channels decides the filter, as in
                // the listed count; without an id, channels are matched on the name itself.
                if (matchedCategory?.categoryId != null) {
                    currentAllChannels.filter { it.category == matchedCategory.categoryId }
                } else {
                    currentAllChannels.filter { it.category == category }
                }
            }
        }
        
        // isBlank also treats a whitespace-only query as no search.
        val results = if (query.isBlank()) {
            baseChannels
        } else {
            baseChannels.filter { it.name.contains(query, ignoreCase = true) }
        }
        
        _channels.value = results
    }

    /**
     * The lists are not changed here; the update arrives through the favorites and channels
     * sources once the database changes.
     */
    fun toggleFavorite(channel: Channel) {
        viewModelScope.launch {
            repository.toggleChannelFavorite(channel)
        }
    }

    // EPG functionality
    private val _currentProgramme = MutableLiveData<EpgProgramme?>()
    val currentProgramme: LiveData<EpgProgramme?> = _currentProgramme

    private val _nextProgramme = MutableLiveData<EpgProgramme?>()
    val nextProgramme: LiveData<EpgProgramme?> = _nextProgramme

    private val _upcomingProgrammes = MutableLiveData<List<EpgProgramme>>()
    val upcomingProgrammes: LiveData<List<EpgProgramme>> = _upcomingProgrammes

    private val _epgLoading = MutableLiveData<Boolean>(false)
    val epgLoading: LiveData<Boolean> = _epgLoading

    fun loadEpgForChannel(channel: Channel) {
        viewModelScope.launch {
            _currentProgramme.value = epgRepository.getCurrentProgramme(channel.epgChannelId)
        }
    }

    /**
     * The next and upcoming lookups run one after the other in the same coroutine, each keyed by
     * the programme's EPG channel id.
     */
    fun loadNextProgramme(currentProgramme: EpgProgramme) {
        viewModelScope.launch {
            _nextProgramme.value = epgRepository.getNextProgramme(currentProgramme.epgChannelId)
            _upcomingProgrammes.value = epgRepository.getUpcomingProgrammes(currentProgramme.epgChannelId, 3)
        }
    }

    fun loadEpgFromUrl(playlistId: Long, epgUrl: String) {
        // viewModelScope starts on the main dispatcher immediately, so the flag is already true
        // before a second call from the UI can pass this check.
        if (_epgLoading.value == true) return // Prevent duplicate loads
        
        viewModelScope.launch {
            _epgLoading.value = true
            try {
                val result = epgRepository.loadEpgFromUrl(playlistId, epgUrl)
                result.onSuccess { count ->
                    Log.d(TAG, "EPG loaded: $count programmes")
                }
                result.onFailure { error ->
                    Log.e(TAG, "Failed to load EPG: ${error.message}")
                }
            } finally {
                // Runs on success, on failure and on cancellation, so the flag cannot stay stuck
                // at true.
                _epgLoading.value = false
            }
        }
    }

    /**
     * Returns null when no playlist has this id or when the playlist has no EPG URL.
     */
    suspend fun getPlaylistEpgUrl(playlistId: Long): String? {
        val playlist = database.playlistDao().getPlaylistById(playlistId)
        return playlist?.epgUrl
    }

    companion object {
        private const val TAG = "LiveTVViewModel"
    }
}
