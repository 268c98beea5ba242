/*
 * Shows a movie's detail screen from intent extras, lets the user toggle it as a favorite and
 * starts playback, offering to resume from a saved position. bindUi runs once from onCreate,
 * reading the ids and display fields, and onResume then loads the movie's watch-history record
 * into savedWatchHistory, which playMovie reads to choose between a resume dialog and a start from
 * zero. When the cast and director extras are both blank, fetchVodInfo looks up the playlist and
 * asks the Xtream API for them, but only if the playlist has a portal URL, username and password.
 * Favorite state lives in isFavorite and is written through FavoritesStore on each toggle.
 */
package com.test.fastplayer.ui.movies.detail

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import coil.load
import com.test.fastplayer.R
import com.test.fastplayer.data.local.AppDatabase
import com.test.fastplayer.data.model.PlaylistType
import com.test.fastplayer.data.model.WatchHistory
import com.test.fastplayer.data.remote.RetrofitClient
import com.test.fastplayer.databinding.ActivityMovieDetailBinding
import com.test.fastplayer.ui.BaseActivity
import com.test.fastplayer.ui.player.PlayerActivity
import com.test.fastplayer.util.FavoritesStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MovieDetailActivity : BaseActivity() {
    private lateinit var binding: ActivityMovieDetailBinding
    private var isFavorite = false
    /**
     * -1 means the intent carried no id; it disables favorites and saved positions, and makes
     * startPlayback use the plain player start.
     */
    private var movieId: Long = -1
    private var playlistId: Long = -1
    /**
     * Filled asynchronously by loadSavedPosition, so it stays null until the query returns or when
     * no record exists, and a play press in that window starts from zero.
     */
    private var savedWatchHistory: WatchHistory? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMovieDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        bindUi()
    }

    override fun onResume() {
        super.onResume()
        // onResume follows onCreate, so movieId has already been read by bindUi; reloading here
        // refreshes the record each time the screen comes back to the foreground.
        loadSavedPosition()
    }

    private fun loadSavedPosition() {
        if (movieId == -1L) return
        lifecycleScope.launch {
            val db = AppDatabase.getDatabase(applicationContext)
            savedWatchHistory = db.watchHistoryDao().getByContentId(
                "movie", movieId
            )
        }
    }

    private fun bindUi() {
        movieId = intent.getLongExtra("MOVIE_ID", -1L)
        playlistId = intent.getLongExtra("PLAYLIST_ID", -1L)
        val title = intent.getStringExtra("MOVIE_NAME") ?: "Movie"
        val poster = intent.getStringExtra("MOVIE_POSTER")
        val backdrop = intent.getStringExtra("MOVIE_BACKDROP")
        val description = intent.getStringExtra("MOVIE_DESC") ?: "No description available."
        val rating = intent.getStringExtra("MOVIE_RATING") ?: "—"
        val year = intent.getStringExtra("MOVIE_YEAR") ?: ""
        val duration = intent.getStringExtra("MOVIE_DURATION") ?: ""
        val genre = intent.getStringExtra("MOVIE_GENRE") ?: ""
        val favorites = FavoritesStore.getMovieFavorites(this)
        // An id of -1 is never treated as a favorite, even if the stored set somehow holds it.
        isFavorite = movieId != -1L && favorites.contains(movieId)

        binding.tvTitle.text = title
        binding.tvTitleBar.text = title
        binding.tvRating.text = rating
        val meta = listOfNotNull(
            year.takeIf { it.isNotBlank() },
            duration.takeIf { it.isNotBlank() },
        ).joinToString(" • ")
        // For example, year "2020" and duration "" give "2020", and both present give "2020 • 1h
        // 30m"; with neither, a single space is shown.
        binding.tvMeta.text = if (meta.isBlank()) " " else meta
        binding.tvGenre.text = if (genre.isBlank()) "Genre: N/A" else genre
        binding.tvDescription.text = description
        // The poster falls back to the backdrop URL and the backdrop to the poster, and the
        // placeholder covers both loading and failure.
        binding.ivPoster.load(poster ?: backdrop) {
            crossfade(true)
            placeholder(R.drawable.ic_tv_placeholder)
            error(R.drawable.ic_tv_placeholder)
        }
        binding.ivBackdrop.load(backdrop ?: poster) {
            crossfade(true)
            placeholder(R.drawable.ic_tv_placeholder)
            error(R.drawable.ic_tv_placeholder)
        }

        binding.btnBack.setOnClickListener { finish() }
        binding.btnPlay.setOnClickListener { playMovie() }
        binding.btnFavorite.setOnClickListener { toggleFavorite() }
        binding.btnTrailer.setOnClickListener {
            Toast.makeText(this, "Trailer not available", Toast.LENGTH_SHORT).show()
        }
        updateFavoriteUi()

        // Without cast or director in the intent, try to fetch them from the Xtream API
        val cast = intent.getStringExtra("MOVIE_CAST")
        val director = intent.getStringExtra("MOVIE_DIRECTOR")
        // The API is queried only when both values are missing; if either came in the intent, only
        // that one is shown and no fetch happens.
        if (cast.isNullOrBlank() && director.isNullOrBlank()) {
            fetchVodInfo()
        } else {
            showCastInfo(cast, director)
        }

        binding.btnPlay.requestFocus()
    }

    private fun fetchVodInfo() {
        // Without a stream id or a playlist id there is nothing to query, so the method returns
        // quietly.
        val streamId = intent.getStringExtra("MOVIE_STREAM_ID") ?: return
        if (playlistId == -1L) return

        lifecycleScope.launch {
            try {
                val db = AppDatabase.getDatabase(applicationContext)
                val playlist = withContext(Dispatchers.IO) { db.playlistDao().getPlaylistById(playlistId) } ?: return@launch
                if (playlist.type != PlaylistType.XTREAM) return@launch
                
                val baseUrl = playlist.portalUrl ?: return@launch
                val user = playlist.username ?: return@launch
                val pass = playlist.password ?: return@launch

                val url = if (!baseUrl.endsWith("/")) "$baseUrl/" else baseUrl
                val api = RetrofitClient.createXtreamApi(url)
                
                val vodInfoResponse = withContext(Dispatchers.IO) {
                    api.getVodInfo(user, pass, vodId = streamId)
                }
                
                val info = vodInfoResponse.info
                if (info != null) {
                    // The view updates are posted to the UI thread.
                    runOnUiThread {
                        showCastInfo(info.cast, info.director)
                    }
                }
            } catch (e: Exception) {
                // Any failure, network or parsing, is only logged, and the cast and director rows
                // stay hidden.
                Log.d("MovieDetail", "Failed to fetch VOD info: ${e.message}")
            }
        }
    }

    private fun playMovie() {
        val url = intent.getStringExtra("MOVIE_URL") ?: return
        val title = intent.getStringExtra("MOVIE_NAME") ?: ""
        val poster = intent.getStringExtra("MOVIE_POSTER")
        val saved = savedWatchHistory
        // Resume is offered only after more than 10 s of watching, with a known duration and more
        // than 30 s left; for a 5,400,000 ms film, 600,000 ms opens the dialog while 5,380,000 ms
        // (20 s left) starts from zero.
        if (saved != null && saved.position > 10_000 && saved.duration > 0 && saved.position < saved.duration - 30_000) {
            showResumeDialog(url, title, poster, saved.position, saved.duration)
        } else {
            startPlayback(url, title, poster, 0L)
        }
    }

    private fun showResumeDialog(url: String, title: String, poster: String?, savedPosition: Long, duration: Long) {
        // For example, 600,000 of 5,400,000 ms gives 11.1, truncated to 11%.
        val percent = ((savedPosition.toFloat() / duration) * 100).toInt()
        val timeStr = formatTime(savedPosition)
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_resume)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.findViewById<TextView>(R.id.tvResumeInfo).text = "Resume from $timeStr ($percent%)?"
        val btnResume = dialog.findViewById<TextView>(R.id.btnResume)
        val btnStartOver = dialog.findViewById<TextView>(R.id.btnStartOver)
        btnResume.setOnClickListener {
            dialog.dismiss()
            startPlayback(url, title, poster, savedPosition)
        }
        btnStartOver.setOnClickListener {
            dialog.dismiss()
            startPlayback(url, title, poster, 0L)
        }
        dialog.show()
        // Focus goes to Resume so it is the default choice on a remote.
        btnResume.requestFocus()
    }

    private fun startPlayback(url: String, title: String, poster: String?, startPosition: Long) {
        // Both ids are needed for the movie-specific start that takes the poster and start
        // position; otherwise playback begins with only the URL and title.
        if (movieId != -1L && playlistId != -1L) {
            PlayerActivity.startMovie(this, url, title, movieId, playlistId, poster, startPosition)
        } else {
            PlayerActivity.start(this, url, title)
        }
    }

    /**
     * Splits milliseconds into h:mm:ss, or mm:ss under an hour: 3,723,000 ms is 3723 s, shown as
     * "1:02:03", and 600,000 ms as "10:00".
     */
    private fun formatTime(ms: Long): String {
        val seconds = ms / 1000
        val hours = seconds / 3600
        val minutes = (seconds % 3600) / 60
        val secs = seconds % 60
        return if (hours > 0) "%d:%02d:%02d".format(hours, minutes, secs) else "%02d:%02d".format(minutes, secs)
    }

    private fun toggleFavorite() {
        if (movieId == -1L) {
            Toast.makeText(this, "Unable to favorite this item", Toast.LENGTH_SHORT).show()
            return
        }
        // The whole stored set is read, changed and written back, so the saved set and isFavorite
        // change together.
        val favorites = FavoritesStore.getMovieFavorites(this)
        if (isFavorite) {
            favorites.remove(movieId)
            isFavorite = false
            Toast.makeText(this, "Removed from Favorites", Toast.LENGTH_SHORT).show()
        } else {
            favorites.add(movieId)
            isFavorite = true
            Toast.makeText(this, "Added to Favorites", Toast.LENGTH_SHORT).show()
        }
        FavoritesStore.saveMovieFavorites(this, favorites)
        updateFavoriteUi()
    }

    private fun updateFavoriteUi() {
        val iconRes = if (isFavorite) R.drawable.ic_favorite else R.drawable.ic_favorite_border
        binding.ivFavoriteIcon.setImageResource(iconRes)
        binding.tvFavoriteText.text = if (isFavorite) "Favorited" else "Favorite"
    }

    /**
     * Rows are only ever shown, never hidden again, so a later call with blank values leaves
     * earlier text in place.
     */
    private fun showCastInfo(cast: String?, director: String?) {
        if (!cast.isNullOrBlank()) {
            binding.tvCastLabel.visibility = android.view.View.VISIBLE
            binding.tvCast.visibility = android.view.View.VISIBLE
            binding.tvCast.text = cast
        }
        if (!director.isNullOrBlank()) {
            binding.tvDirectorLabel.visibility = android.view.View.VISIBLE
            binding.tvDirector.visibility = android.view.View.VISIBLE
            binding.tvDirector.text = director
        }
    }
}
