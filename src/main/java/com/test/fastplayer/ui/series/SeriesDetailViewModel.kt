/*
 * Backs a series detail screen with its seasons, the episodes of the chosen season and a call to
 * fetch the series details. seasons follows _seriesId through switchMap, so it emits nothing until
 * setSeriesId is called. Episodes are loaded once per setSeasonId call, not observed continuously.
 * fetchSeriesDetails runs the repository fetch in viewModelScope and then calls onComplete.
 */
package com.test.fastplayer.ui.series

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope

import com.test.fastplayer.data.local.AppDatabase
import com.test.fastplayer.data.model.Episode
import com.test.fastplayer.data.model.Playlist
import com.test.fastplayer.data.model.Season
import com.test.fastplayer.data.model.Series
import com.test.fastplayer.data.repository.PlaylistRepository

import kotlinx.coroutines.launch

class SeriesDetailViewModel(application: Application) : AndroidViewModel(application) {

    private val database = AppDatabase.getDatabase(application)
    /**
     * The repository is built over the DAOs of this app database.
     */
    private val repository = PlaylistRepository(
        database.playlistDao(),
        database.channelDao(),
        database.categoryDao(),
        database.movieDao(),
        database.seriesDao()
    )

    private val _seriesId = MutableLiveData<Long>()
    /**
     * Each new id switches observation to that series' season query.
     */
    val seasons: LiveData<List<Season>> = _seriesId.switchMap { repository.getSeasonsBySeries(it) }

    /**
     * This is written only by setSeasonId, so later database changes appear only after the season
     * is selected again.
     */
    private val _episodes = MutableLiveData<List<Episode>>()
    val episodes: LiveData<List<Episode>> get() = _episodes

    fun setSeriesId(id: Long) {
        _seriesId.value = id
    }

    /**
     * Holds the most recently requested season, which is used to discard results from stale
     * queries.
     */
    private val _seasonId = MutableLiveData<Long>()

    fun setSeasonId(id: Long) {
        _seasonId.value = id
        // viewModelScope runs on the main thread, so setting value directly is allowed. With quick
        // successive calls, only the query of the season still selected is shown.
        viewModelScope.launch {
            val episodes = repository.getEpisodesBySeasonSync(id)
            if (_seasonId.value == id) _episodes.value = episodes
        }
    }

    /**
     * This returns its own LiveData, independent of the seasons stream and _seriesId.
     */
    fun getSeasons(seriesId: Long): LiveData<List<Season>> {
        return repository.getSeasonsBySeries(seriesId)
    }

    fun fetchSeriesDetails(playlist: Playlist, series: Series, onComplete: () -> Unit) {
        viewModelScope.launch {
            // Completion is reported even when fetching fails
            try {
                repository.fetchSeriesDetails(playlist, series.id, series.seriesId)
                onComplete()
            } catch (e: Exception) {
                onComplete()
            }
        }
    }
}
