/*
 * Shows the detail screen for one series. The header is filled from intent extras, while seasons
 * and episodes load in the background. onCreate needs a SERIES_ID extra, then builds the header,
 * wires the two lists and launches a database lookup of the active playlist and the series.
 * Observers on the view model's season and episode lists are registered only after its fetch
 * callback fires. Tapping an episode checks watch history, then either offers a resume dialog or
 * hands off to PlayerActivity. Favorite state is kept in isFavorite and written back to
 * FavoritesStore on every toggle.
 */
package com.test.fastplayer.ui.series

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import coil.load
import com.test.fastplayer.R
import com.test.fastplayer.data.local.AppDatabase
import com.test.fastplayer.databinding.ActivitySeriesDetailBinding
import com.test.fastplayer.ui.BaseActivity
import com.test.fastplayer.ui.player.PlayerActivity
import com.test.fastplayer.util.FavoritesStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SeriesDetailActivity : BaseActivity() {

    lateinit var binding: ActivitySeriesDetailBinding
    private lateinit var viewModel: SeriesDetailViewModel
    private lateinit var seasonAdapter: SeasonAdapter
    private lateinit var episodeAdapter: EpisodeAdapter

    // Store series metadata to pass to PlayerActivity
    var seriesId: Long = -1L
    /**
     * Set in loadSeriesDetails before observeViewModel runs, so any episode visible in the list
     * sees the real playlist id here.
     */
    private var playlistId: Long = -1L
    private var seriesName: String = ""
    /**
     * Mirrors whether seriesId is in FavoritesStore; toggleFavorite flips it and persists the
     * change together.
     */
    private var isFavorite = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySeriesDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        viewModel = ViewModelProvider(this)[SeriesDetailViewModel::class.java]
        seriesId = intent.getLongExtra("SERIES_ID", -1L)

        // -1 is the default when the extra is missing; with no id nothing can be loaded, so the
        // screen closes before any view wiring.
        if (seriesId == -1L) {
            finish()
            return
        }

        setupHeader()
        setupLists()
        loadSeriesDetails()
    }

    private fun setupHeader() {
        seriesName = intent.getStringExtra("SERIES_NAME") ?: "Series"
        val posterUrl = intent.getStringExtra("SERIES_POSTER")
        val backdropUrl = intent.getStringExtra("SERIES_BACKDROP")
        val description = intent.getStringExtra("SERIES_DESC") ?: "No description available."
        val rating = intent.getStringExtra("SERIES_RATING") ?: "—"
        val genre = intent.getStringExtra("SERIES_GENRE") ?: ""
        val year = intent.getStringExtra("SERIES_YEAR") ?: ""

        val favoriteIds = FavoritesStore.getSeriesFavorites(this)
        isFavorite = seriesId != -1L && favoriteIds.contains(seriesId)

        binding.tvSeriesName.text = seriesName
        binding.tvTitle.text = seriesName
        binding.tvRating.text = rating
        binding.tvMeta.text = if (year.isNotBlank()) year else ""
        binding.tvGenre.text = genre.ifBlank { "Genre: N/A" }
        binding.tvDescription.text = description

        // Poster falls back to the backdrop URL and the backdrop below falls back to the poster,
        // so a single available URL fills both images.
        binding.ivPoster.load(posterUrl ?: backdropUrl) {
            crossfade(true)
            placeholder(R.drawable.ic_tv_placeholder)
            error(R.drawable.ic_tv_placeholder)
        }

        // Backdrop
        binding.ivBackdrop.load(backdropUrl ?: posterUrl) {
            crossfade(true)
            placeholder(R.drawable.ic_tv_placeholder)
            error(R.drawable.ic_tv_placeholder)
        }

        binding.btnBack.setOnClickListener { finish() }

        binding.btnFavorite.setOnClickListener {
            toggleFavorite()
        }
        updateFavoriteUi()

        // Cast
        val cast = intent.getStringExtra("SERIES_CAST")
        val director = intent.getStringExtra("SERIES_DIRECTOR")

        // Cast and director rows keep the layout's default visibility unless a non-blank value
        // arrives in the intent.
        if (!cast.isNullOrBlank()) {
            binding.tvCast.visibility = View.VISIBLE
            binding.tvCast.text = "Cast: $cast"
        }
        if (!director.isNullOrBlank()) {
            binding.tvDirector.visibility = View.VISIBLE
            binding.tvDirector.text = "Director: $director"
        }
    }

    private fun setupLists() {
        seasonAdapter = SeasonAdapter { season ->
            selectSeason(season)
        }
        binding.rvSeasons.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.rvSeasons.adapter = seasonAdapter

        // Blank stream URLs stop here with a toast, so playEpisode and the player never receive an
        // empty URL.
        episodeAdapter = EpisodeAdapter { episode ->
            if (episode.streamUrl.isBlank()) {
                Toast.makeText(this, "Episode URL not available", Toast.LENGTH_SHORT).show()
            } else {
                playEpisode(episode)
            }
        }
        binding.rvEpisodes.layoutManager = LinearLayoutManager(this)
        binding.rvEpisodes.adapter = episodeAdapter
    }

    private fun loadSeriesDetails() {
        lifecycleScope.launch {
            val db = AppDatabase.getDatabase(applicationContext)
            // The two lookups run one after the other on the IO dispatcher; if either returns null
            // the screen closes instead of showing an empty series.
            val playlist = withContext(Dispatchers.IO) { db.playlistDao().getActivePlaylist() }
            val series = withContext(Dispatchers.IO) { db.seriesDao().getSeriesById(seriesId) }
            if (playlist == null || series == null) {
                finish()
                return@launch
            }

            playlistId = playlist.id
            // The view model is given the series id before the fetch is started.
            viewModel.setSeriesId(seriesId)

            binding.progressBar.visibility = View.VISIBLE
            viewModel.fetchSeriesDetails(playlist, series) {
                // The fetch callback may arrive off the main thread, so view changes and observer
                // registration are posted to the UI thread.
                runOnUiThread {
                    binding.progressBar.visibility = View.GONE
                    observeViewModel()
                }
            }
        }
    }

    /**
     * Each new seasons list reselects its first entry, so a later emission moves the selection
     * back to that season.
     */
    internal fun observeViewModel() {
        viewModel.seasons.observe(this) { seasons ->
            seasonAdapter.submitList(seasons)
            if (seasons.isNotEmpty()) {
                selectSeason(seasons.first())
            }
        }

        viewModel.episodes.observe(this) { episodes ->
            episodeAdapter.submitList(episodes)
            if (episodes.isEmpty()) {
                Toast.makeText(this, "No episodes available", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Selection is kept in two places: the adapter highlight, which startEpisodePlayback reads for
     * the season number, and the view model season id.
     */
    private fun selectSeason(season: com.test.fastplayer.data.model.Season) {
        seasonAdapter.setSelectedSeason(season.id)
        viewModel.setSeasonId(season.id)
    }

    /**
     * Reads the stored set fresh, edits it according to the current flag, then saves the whole set
     * back.
     */
    private fun toggleFavorite() {
        if (seriesId == -1L) return
        val favIds = FavoritesStore.getSeriesFavorites(this)

        if (isFavorite) {
            favIds.remove(seriesId)
            Toast.makeText(this, "Removed from Favorites", Toast.LENGTH_SHORT).show()
            isFavorite = false
        } else {
            favIds.add(seriesId)
            Toast.makeText(this, "Added to Favorites", Toast.LENGTH_SHORT).show()
            isFavorite = true
        }
        FavoritesStore.saveSeriesFavorites(this, favIds)
        updateFavoriteUi()
    }

    private fun updateFavoriteUi() {
        val icon = if (isFavorite) R.drawable.ic_favorite else R.drawable.ic_favorite_border
        binding.ivFavoriteIcon.setImageResource(icon)
        binding.tvFavoriteText.text = if (isFavorite) "Favorited" else "Favorite"
    }

    private fun playEpisode(episode: com.test.fastplayer.data.model.Episode) {
        lifecycleScope.launch {
            val db = AppDatabase.getDatabase(applicationContext)
            val saved = withContext(Dispatchers.IO) {
                // The key is xtreamEpisodeId parsed as a Long, falling back to the local id when
                // it is not numeric; startEpisodePlayback passes the same key, so saved history
                // matches this lookup.
                db.watchHistoryDao().getByContentId("episode", episode.xtreamEpisodeId.toLongOrNull() ?: episode.id)
            }
            runOnUiThread {
                // Resume is offered only when more than 10 s were watched and more than 30 s
                // remain. For example, with duration 2,400,000 ms, position 600,000 shows the
                // dialog, but position 2,380,000 is past 2,370,000 and starts from 0.
                if (saved != null && saved.position > 10_000 && saved.duration > 0
                    && saved.position < saved.duration - 30_000) {
                    showResumeDialog(episode, saved)
                } else {
                    startEpisodePlayback(episode, 0L)
                }
            }
        }
    }

    private fun showResumeDialog(episode: com.test.fastplayer.data.model.Episode, saved: com.test.fastplayer.data.model.WatchHistory) {
        // Float division keeps the percentage from truncating to 0. For example, 600,000 /
        // 2,400,000 * 100 gives 25. The caller already guarantees duration > 0.
        val pct = (saved.position.toFloat() / saved.duration * 100).toInt()
        val timeStr = formatTime(saved.position)

        val dialog = android.app.Dialog(this)
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_resume)
        dialog.window?.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT))

        val tvInfo: TextView = dialog.findViewById(R.id.tvResumeInfo)
        tvInfo.text = "Resume from $timeStr ($pct%)?"

        val btnResume = dialog.findViewById<TextView>(R.id.btnResume)
        val btnStartOver = dialog.findViewById<TextView>(R.id.btnStartOver)

        btnResume.setOnClickListener {
            dialog.dismiss()
            startEpisodePlayback(episode, saved.position)
        }

        btnStartOver.setOnClickListener {
            dialog.dismiss()
            startEpisodePlayback(episode, 0L)
        }

        dialog.show()
        // Gives Resume the initial focus, so a select press without navigation resumes.
        btnResume.requestFocus()
    }

    private fun startEpisodePlayback(episode: com.test.fastplayer.data.model.Episode, startPosition: Long) {
        val selectedSeason = seasonAdapter.getSelectedSeason()
        // Falls back to season 1 when the adapter reports no selection.
        val seasonNum = selectedSeason?.seasonNumber ?: 1

        PlayerActivity.startEpisode(
            this,
            episode.streamUrl,
            episode.name,
            episode.xtreamEpisodeId.toLongOrNull() ?: episode.id,
            playlistId,
            seriesId,
            seriesName,
            seasonNum,
            episode.episodeNumber,
            episode.posterUrl,
            startPosition
        )
    }

    private fun formatTime(ms: Long): String {
        val totalSec = ms / 1000
        val h = totalSec / 3600
        val m = (totalSec % 3600) / 60
        val s = totalSec % 60
        // Hours appear only when nonzero. For example, 3,725,000 ms is 3725 s, shown as 1:02:05,
        // and 125,000 ms is shown as 02:05.
        return if (h > 0) String.format("%d:%02d:%02d", h, m, s) else String.format("%02d:%02d", m, s)
    }
}
