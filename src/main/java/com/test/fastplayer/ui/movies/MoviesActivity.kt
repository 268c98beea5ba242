/*
 * Shows the active playlist's movies as a four-column grid beside a category list, with a search
 * box that filters through MoviesViewModel. onCreate builds the views and adapters first.
 * loadPlaylist then looks up the active playlist in a coroutine, and only after that hands its id
 * to the view model and starts observing its LiveData, so no observer runs before a playlist is
 * set. Category and movie taps both pass through ParentalHelper.verifyAndRun before acting, and a
 * verified movie tap opens MovieDetailActivity. onResume asks the view model to refresh favorites
 * and last-watched data each time the screen comes back.
 */
package com.test.fastplayer.ui.movies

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
import com.test.fastplayer.data.model.Movie
import com.test.fastplayer.databinding.ActivityMoviesBinding
import com.test.fastplayer.ui.BaseActivity
import com.test.fastplayer.ui.common.GridSpacingItemDecoration
import com.test.fastplayer.ui.live.CategoryAdapter
import com.test.fastplayer.ui.movies.detail.MovieDetailActivity
import com.test.fastplayer.util.ParentalHelper
import kotlinx.coroutines.launch

class MoviesActivity : BaseActivity() {

    private lateinit var binding: ActivityMoviesBinding
    /**
     * Assigned in onCreate before any setup step, because the click and search callbacks set up
     * below call into it.
     */
    internal lateinit var viewModel: MoviesViewModel
    private lateinit var categoryAdapter: CategoryAdapter
    private lateinit var movieAdapter: MovieAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMoviesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        viewModel = ViewModelProvider(this).get(MoviesViewModel::class.java)

        setupToolbar()
        setupRecyclerViews()
        setupSearch()
        loadPlaylist()
    }

    private fun setupToolbar() {
        binding.btnBack.setOnClickListener { finish() }
    }

    private fun setupRecyclerViews() {
        // The parental check receives the raw category, which may be null; only the selection
        // falls back to "All Movies" when it is null.
        categoryAdapter = CategoryAdapter { category ->
            ParentalHelper.verifyAndRun(this, category) {
                viewModel.selectCategory(category ?: "All Movies")
            }
        }
        binding.rvCategories.layoutManager = LinearLayoutManager(this)
        binding.rvCategories.adapter = categoryAdapter

        // A movie carries only a category id, so its category name is looked up through the view
        // model for the parental check before the detail screen opens.
        movieAdapter = MovieAdapter { movie ->
            val catName = viewModel.getCategoryNameForId(movie.categoryId)
            ParentalHelper.verifyAndRun(this, catName) { openMovieDetail(movie) }
        }
        // Four columns per row, with spacing between items taken from the grid_spacing dimension.
        binding.rvMovies.layoutManager = GridLayoutManager(this, 4)
        binding.rvMovies.adapter = movieAdapter
        binding.rvMovies.setHasFixedSize(false)
        val spacing = resources.getDimensionPixelSize(R.dimen.grid_spacing)
        binding.rvMovies.addItemDecoration(GridSpacingItemDecoration(spacing))
    }

    private fun setupSearch() {
        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Runs after every edit, so each keystroke triggers a new search; null text becomes an
            // empty query.
            override fun afterTextChanged(s: Editable?) {
                viewModel.searchMovies(s?.toString() ?: "")
            }
        })
    }

    private fun loadPlaylist() {
        // Runs in lifecycleScope, so the database lookup is cancelled if the activity is
        // destroyed.
        lifecycleScope.launch {
            val db = AppDatabase.getDatabase(applicationContext)
            val playlist = db.playlistDao().getActivePlaylist()
            // With no active playlist the screen simply closes.
            if (playlist != null) {
                viewModel.setPlaylistId(playlist.id)
                // Observers are attached only here, after the playlist id is set, once per
                // onCreate.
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

        // While loading, the grid and empty text are hidden; when loading ends only the loading
        // layout is hidden, and the movies observer decides whether the grid or the empty text
        // appears.
        viewModel.isLoading.observe(this) { isLoading ->
            if (isLoading) {
                binding.loadingLayout.visibility = View.VISIBLE
                binding.rvMovies.visibility = View.GONE
                binding.tvEmpty.visibility = View.GONE
            } else {
                binding.loadingLayout.visibility = View.GONE
            }
        }

        viewModel.movies.observe(this) { movies ->
            val loading = viewModel.isLoading.value ?: true
            if (!loading) {
                if (movies.isEmpty()) {
                    binding.tvEmpty.visibility = View.VISIBLE
                    binding.rvMovies.visibility = View.GONE
                } else {
                    binding.tvEmpty.visibility = View.GONE
                    binding.rvMovies.visibility = View.VISIBLE
                    movieAdapter.submitList(movies)
                }
            }
        }

        viewModel.favoriteIds.observe(this) { favs ->
            movieAdapter.updateFavorites(favs)
        }
    }

    internal fun openMovieDetail(movie: Movie) {
        // Each Movie field is sent as its own extra under a fixed string key, rather than passing
        // the Movie object itself.
        val intent = Intent(this, MovieDetailActivity::class.java).apply {
            putExtra("MOVIE_ID", movie.id)
            putExtra("PLAYLIST_ID", movie.playlistId)
            putExtra("MOVIE_NAME", movie.name)
            putExtra("MOVIE_URL", movie.streamUrl)
            putExtra("MOVIE_POSTER", movie.posterUrl)
            putExtra("MOVIE_BACKDROP", movie.backdropUrl)
            putExtra("MOVIE_DESC", movie.description)
            putExtra("MOVIE_RATING", movie.rating)
            putExtra("MOVIE_YEAR", movie.releaseDate)
            putExtra("MOVIE_DURATION", movie.duration)
            putExtra("MOVIE_GENRE", movie.genre)
            putExtra("MOVIE_STREAM_ID", movie.streamId)
            putExtra("MOVIE_CAST", movie.cast)
            putExtra("MOVIE_DIRECTOR", movie.director)
        }
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, for example when coming back from the detail
        // screen, so favorite marks and last-watched data are reloaded.
        viewModel.refreshFavorites()
        viewModel.refreshLastWatched()
    }
}
