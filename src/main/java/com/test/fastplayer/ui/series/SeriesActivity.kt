/*
 * Shows the active playlist's series as a grid, with a category list beside it and a search box.
 * Opening a category or a series first goes through ParentalHelper.verifyAndRun with that
 * category's name. onCreate sets up the view binding, the view model, both adapters and the search
 * watcher. It then loads the active playlist from AppDatabase in a coroutine, and only after the
 * playlist id reaches the view model does it observe the view model's LiveData. Those observers
 * feed categories, series and favorite ids into the adapters and switch between the loading, empty
 * and grid views. onResume refreshes favorites and last-watched state on every return to the
 * screen.
 */
package com.test.fastplayer.ui.series

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.test.fastplayer.R
import com.test.fastplayer.data.local.AppDatabase
import com.test.fastplayer.data.model.Series
import com.test.fastplayer.databinding.ActivitySeriesBinding
import com.test.fastplayer.ui.BaseActivity
import com.test.fastplayer.ui.common.GridSpacingItemDecoration
import com.test.fastplayer.ui.live.CategoryAdapter
import com.test.fastplayer.util.ParentalHelper
import kotlinx.coroutines.launch

class SeriesActivity : BaseActivity() {
    private lateinit var binding: ActivitySeriesBinding
    lateinit var viewModel: SeriesViewModel
    private lateinit var categoryAdapter: CategoryAdapter
    private lateinit var seriesAdapter: SeriesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySeriesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel = ViewModelProvider(this)[SeriesViewModel::class.java]

        setupToolbar()
        setupRecyclerViews()
        setupSearch()
        loadPlaylist()
    }

    private fun setupToolbar() {
        binding.btnBack.setOnClickListener { finish() }
    }

    private fun setupRecyclerViews() {
        categoryAdapter = CategoryAdapter { categoryName ->
            ParentalHelper.verifyAndRun(this, categoryName) {
                // A null category name is turned into the "All Series" label before it reaches the
                // view model.
                viewModel.selectCategory(categoryName ?: "All Series")
            }
        }
        binding.rvCategories.layoutManager = LinearLayoutManager(this)
        binding.rvCategories.adapter = categoryAdapter

        seriesAdapter = SeriesAdapter { series ->
            val catName = viewModel.getCategoryNameForId(series.categoryId)
            ParentalHelper.verifyAndRun(this, catName) {
                openSeriesDetail(series)
            }
        }
        // The grid always uses four columns, whatever the screen width.
        binding.rvSeries.layoutManager = GridLayoutManager(this, 4)
        binding.rvSeries.adapter = seriesAdapter
        binding.rvSeries.setHasFixedSize(false)
        
        val spacingInPixels = resources.getDimensionPixelSize(R.dimen.grid_spacing)
        binding.rvSeries.addItemDecoration(GridSpacingItemDecoration(spacingInPixels))
    }

    private fun setupSearch() {
        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // This runs after every edit, including one that clears the box, so an empty query
                // is sent too. A null Editable also becomes "".
                viewModel.searchSeries(s?.toString() ?: "")
            }
        })
    }

    private fun loadPlaylist() {
        lifecycleScope.launch {
            val db = AppDatabase.getDatabase(applicationContext)
            val activePlaylist = db.playlistDao().getActivePlaylist()
            if (activePlaylist != null) {
                viewModel.setPlaylistId(activePlaylist.id)
                // Observers are attached only once a playlist exists. With no active playlist the
                // screen closes without ever observing.
                observeViewModel()
            } else {
                finish()
            }
        }
    }

    private fun observeViewModel() {
        viewModel.categories.observe(this) { categories ->
            categoryAdapter.submitList(categories)
        }

        viewModel.isLoading.observe(this) { isLoading ->
            if (isLoading) {
                binding.loadingLayout.visibility = View.VISIBLE
                // The grid and the empty message are both hidden while loading, and only the
                // seriesList observer below makes one of them visible again.
                binding.rvSeries.visibility = View.GONE
                binding.tvEmpty.visibility = View.GONE
            } else {
                binding.loadingLayout.visibility = View.GONE
            }
        }

        viewModel.seriesList.observe(this) { series ->
            if (viewModel.isLoading.value == false) {
                if (series.isEmpty()) {
                    // An empty result shows the empty message without submitting, so the adapter
                    // keeps whatever list it held before.
                    binding.tvEmpty.visibility = View.VISIBLE
                    binding.rvSeries.visibility = View.GONE
                } else {
                    binding.tvEmpty.visibility = View.GONE
                    binding.rvSeries.visibility = View.VISIBLE
                    seriesAdapter.submitList(series)
                }
            }
        }
        
        viewModel.favoriteIds.observe(this) { favs ->
            seriesAdapter.updateFavorites(favs)
        }
    }
    
    fun openSeriesDetail(series: Series) {
        val intent = Intent(this, SeriesDetailActivity::class.java).apply {
            // Each field goes as its own extra under a fixed key, so the detail screen gets these
            // values rather than the Series object.
            putExtra("SERIES_ID", series.id)
            putExtra("SERIES_NAME", series.name)
            putExtra("SERIES_POSTER", series.posterUrl)
            putExtra("SERIES_BACKDROP", series.backdropUrl)
            putExtra("SERIES_DESC", series.description)
            putExtra("SERIES_RATING", series.rating)
            putExtra("SERIES_GENRE", series.genre)
            putExtra("SERIES_YEAR", series.releaseDate)
            putExtra("SERIES_CAST", series.cast)
            putExtra("SERIES_DIRECTOR", series.director)
        }
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on every resume updates favorite and last-watched state after coming back,
        // for example from the detail screen.
        viewModel.refreshFavorites()
        viewModel.refreshLastWatched()
    }
}
