/*
 * Plays one stream URL full-screen with Media3 ExoPlayer behind a custom overlay of controls, and
 * records how far a movie or episode got. Callers launch it through the companion helpers, which
 * pack the stream and optional content details into intent extras. onCreate unpacks them into
 * fields, builds the player, wires the overlay and shows it. One main-thread Handler drives the
 * overlay's auto-hide, the retries and a once-per-second progress refresh that runs only between
 * onResume and onPause. Touch input goes through the overlay's click listeners, remote and
 * keyboard keys go through dispatchKeyEvent, and the track dialogs edit the same
 * DefaultTrackSelector the player was built with; onStop stores the position and onDestroy
 * releases the player.
 */
package com.test.fastplayer.ui.player

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import android.widget.Toast
import androidx.annotation.OptIn
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.SubtitleView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.test.fastplayer.R
import com.test.fastplayer.data.local.AppDatabase
import com.test.fastplayer.data.model.WatchHistory
import com.test.fastplayer.databinding.ActivityPlayerBinding
import com.test.fastplayer.ui.BaseActivity
import com.test.fastplayer.util.DeviceUtils
import com.test.fastplayer.util.SubtitlePreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Opts in to the Media3 APIs marked unstable that the player setup below uses.
 */
@OptIn(UnstableApi::class)
class PlayerActivity : BaseActivity() {

    /**
     * Extra keys shared by the launch helpers and onCreate; a key written here must be read back
     * under the same name, and any extra left out falls back to the defaults chosen in onCreate.
     */
    companion object {
        private const val EXTRA_URL = "STREAM_URL"
        private const val EXTRA_TITLE = "TITLE"
        private const val EXTRA_CONTENT_TYPE = "CONTENT_TYPE"
        private const val EXTRA_CONTENT_ID = "CONTENT_ID"
        private const val EXTRA_PLAYLIST_ID = "PLAYLIST_ID"
        private const val EXTRA_POSTER_URL = "POSTER_URL"
        private const val EXTRA_SERIES_ID = "SERIES_ID"
        private const val EXTRA_SERIES_NAME = "SERIES_NAME"
        private const val EXTRA_SEASON_NUMBER = "SEASON_NUMBER"
        private const val EXTRA_EPISODE_NUMBER = "EPISODE_NUMBER"
        private const val EXTRA_START_POSITION = "START_POSITION"

        /**
         * Launches plain playback with no content type or ids, so contentType stays null and
         * saveWatchPosition returns without storing anything.
         */
        fun start(context: Context, url: String, title: String) {
            val intent = Intent(context, PlayerActivity::class.java).apply {
                putExtra(EXTRA_URL, url)
                putExtra(EXTRA_TITLE, title)
            }
            context.startActivity(intent)
        }

        /**
         * Launches a movie with content type "movie"; the ids and poster end up in the history row
         * written by saveWatchPosition, and a startPosition above zero makes initializePlayer seek
         * there, for example 90000 resumes at 1:30.
         */
        fun startMovie(
            context: Context,
            url: String,
            title: String,
            movieId: Long,
            playlistId: Long,
            posterUrl: String? = null,
            startPosition: Long = 0
        ) {
            val intent = Intent(context, PlayerActivity::class.java).apply {
                putExtra(EXTRA_URL, url)
                putExtra(EXTRA_TITLE, title)
                putExtra(EXTRA_CONTENT_TYPE, "movie")
                putExtra(EXTRA_CONTENT_ID, movieId)
                putExtra(EXTRA_PLAYLIST_ID, playlistId)
                putExtra(EXTRA_POSTER_URL, posterUrl)
                putExtra(EXTRA_START_POSITION, startPosition)
            }
            context.startActivity(intent)
        }

        /**
         * Same as startMovie but with content type "episode" plus the series, season and episode
         * extras, which onCreate reads back as non-null only because they are present here.
         */
        fun startEpisode(
            context: Context,
            url: String,
            title: String,
            episodeId: Long,
            playlistId: Long,
            seriesId: Long,
            seriesName: String,
            seasonNumber: Int,
            episodeNumber: Int,
            posterUrl: String? = null,
            startPosition: Long = 0
        ) {
            val intent = Intent(context, PlayerActivity::class.java).apply {
                putExtra(EXTRA_URL, url)
                putExtra(EXTRA_TITLE, title)
                putExtra(EXTRA_CONTENT_TYPE, "episode")
                putExtra(EXTRA_CONTENT_ID, episodeId)
                putExtra(EXTRA_PLAYLIST_ID, playlistId)
                putExtra(EXTRA_SERIES_ID, seriesId)
                putExtra(EXTRA_SERIES_NAME, seriesName)
                putExtra(EXTRA_SEASON_NUMBER, seasonNumber)
                putExtra(EXTRA_EPISODE_NUMBER, episodeNumber)
                putExtra(EXTRA_POSTER_URL, posterUrl)
                putExtra(EXTRA_START_POSITION, startPosition)
            }
            context.startActivity(intent)
        }
    }

    private lateinit var binding: ActivityPlayerBinding
    /**
     * Null before initializePlayer and after onDestroy; every use goes through ?. so late
     * callbacks, such as a retry posted before destroy, do nothing once it is cleared.
     */
    private var player: ExoPlayer? = null
    /**
     * Runs the hide timer, the progress loop and the retry attempts on the main thread, where the
     * player and the views are touched.
     */
    private val handler = Handler(Looper.getMainLooper())

    // Resolved lazily on first use
    private val isTv: Boolean by lazy { DeviceUtils.isTvMode(this) }

    // Audio and Brightness
    private lateinit var audioManager: AudioManager
    /**
     * Kept in a field because applyTrackSelection edits its parameters after the player is built;
     * it is only set once onCreate reaches initializePlayer.
     */
    private lateinit var trackSelector: DefaultTrackSelector
    /**
     * True while the user drags the progress bar, so the periodic refresh does not pull the thumb
     * back to the playback position.
     */
    private var isSeekBarTracking: Boolean = false

    /**
     * Filled from intent extras in onCreate; the retry path and the saved history row read these
     * fields rather than the intent.
     */
    private var streamUrl: String = ""
    private var contentTitle: String = ""
    private var contentType: String? = null
    /**
     * -1 marks an id that was not passed; saveWatchPosition refuses to store a row while either id
     * is -1.
     */
    private var contentId: Long = -1
    private var playlistId: Long = -1
    private var posterUrl: String? = null
    /**
     * Null unless the matching extra was put, which only startEpisode does.
     */
    private var seriesId: Long? = null
    private var seriesName: String? = null
    private var seasonNumber: Int? = null
    private var episodeNumber: Int? = null

    /**
     * Milliseconds the overlay stays up after the last interaction before hideControlsRunnable
     * hides it.
     */
    private val CONTROLS_HIDE_DELAY = 5000L

    /**
     * Counts consecutive playback errors; reset to zero whenever the player reaches STATE_READY,
     * so only three failures in a row without reaching ready end in the error toast.
     */
    private var retryCount = 0
    private val maxRetries = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        // Keep screen on
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // A missing URL or title becomes an empty string; a blank URL is caught below.
        streamUrl = intent.getStringExtra(EXTRA_URL) ?: ""
        contentTitle = intent.getStringExtra(EXTRA_TITLE) ?: ""
        // 0 when absent, which initializePlayer treats as starting at the default position.
        val startPosition = intent.getLongExtra(EXTRA_START_POSITION, 0L)

        contentType = intent.getStringExtra(EXTRA_CONTENT_TYPE)
        contentId = intent.getLongExtra(EXTRA_CONTENT_ID, -1)
        playlistId = intent.getLongExtra(EXTRA_PLAYLIST_ID, -1)
        posterUrl = intent.getStringExtra(EXTRA_POSTER_URL)
        // hasExtra separates an absent value from a stored -1 or 0, so movies keep null series
        // fields in the history row.
        seriesId = if (intent.hasExtra(EXTRA_SERIES_ID)) intent.getLongExtra(EXTRA_SERIES_ID, -1) else null
        seriesName = intent.getStringExtra(EXTRA_SERIES_NAME)
        seasonNumber = if (intent.hasExtra(EXTRA_SEASON_NUMBER)) intent.getIntExtra(EXTRA_SEASON_NUMBER, 0) else null
        episodeNumber = if (intent.hasExtra(EXTRA_EPISODE_NUMBER)) intent.getIntExtra(EXTRA_EPISODE_NUMBER, 0) else null

        // Returns before the player is built, so player stays null and trackSelector stays unset;
        // the remaining callbacks reach the player only through null-safe calls.
        if (streamUrl.isBlank()) {
            Toast.makeText(this, "No stream URL provided", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        // The player is built first so showControls below can read its state for the play icon and
        // the progress labels.
        initializePlayer(streamUrl, contentTitle, startPosition)
        setupControlsListeners(contentTitle)
        setupTouchListener()
        
        // Show controls initially
        showControls()
    }

    /**
     * Each resume posts the progress loop once and onPause removes it, so only one chain of the
     * self-reposting runnable runs at a time.
     */
    override fun onResume() {
        super.onResume()
        hideSystemUI()
        // Start progress updates
        handler.post(updateProgressRunnable)
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(updateProgressRunnable)
    }
    
    /**
     * Immersive flags are reapplied whenever the window regains focus, for example after a track
     * dialog closes.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemUI()
        }
    }

    /**
     * IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again without clearing
     * these flags.
     */
    private fun hideSystemUI() {
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    /**
     * Taps on the video toggle the overlay; taps on overlay buttons go to their own listeners set
     * in setupControlsListeners.
     */
    private fun setupTouchListener() {
        binding.playerView.setOnClickListener {
            toggleControlsVisibility()
        }
    }

    private fun toggleControlsVisibility() {
        if (binding.controlsOverlay.root.visibility == View.VISIBLE) {
            hideControls()
        } else {
            showControls()
        }
    }

    /**
     * Restarts the hide countdown on each call, so repeated wake-ups keep the overlay for five
     * seconds from the latest one.
     */
    private fun showControls() {
        binding.controlsOverlay.root.visibility = View.VISIBLE
        updateControlValues()
        handler.removeCallbacks(hideControlsRunnable)
        handler.postDelayed(hideControlsRunnable, CONTROLS_HIDE_DELAY)
    }
    
    /**
     * Declared after showControls but initialized when the object is constructed, so it exists
     * before any callback posts it.
     */
    private val hideControlsRunnable = Runnable {
        hideControls()
    }

    /**
     * Also cancels a pending hide, which matters when the overlay is closed early by a tap or the
     * back key.
     */
    private fun hideControls() {
        binding.controlsOverlay.root.visibility = View.GONE
        handler.removeCallbacks(hideControlsRunnable)
        hideSystemUI() // Ensure fullscreen is maintained when controls are hidden
    }
    
    /**
     * Used by every control interaction to push the auto-hide five seconds further without
     * refreshing the displayed values.
     */
    private fun resetHideTimer() {
        handler.removeCallbacks(hideControlsRunnable)
        handler.postDelayed(hideControlsRunnable, CONTROLS_HIDE_DELAY)
    }

    /**
     * Pulls current state from the player, the music stream and the window into the overlay each
     * time it is shown or the playing state changes.
     */
    private fun updateControlValues() {
        // Update Play/Pause icon
        val isPlaying = player?.isPlaying == true
        if (isPlaying) {
            binding.controlsOverlay.btnPlayPause.setImageResource(R.drawable.ic_pause_circle)
        } else {
            binding.controlsOverlay.btnPlayPause.setImageResource(R.drawable.ic_play_circle)
        }

        // Update Volume
        if (!isTv) {
            // The volume bar uses the stream's own step range as its max, so its progress maps one
            // to one onto setStreamVolume in the volume listener.
            val currentVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            val maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            binding.controlsOverlay.seekVolume.max = maxVol
            binding.controlsOverlay.seekVolume.progress = currentVol
        } else {
            // On TV both the volume and brightness rows are hidden, and the brightness block below
            // is skipped as well.
            binding.controlsOverlay.layoutVolume.visibility = View.GONE
            binding.controlsOverlay.layoutBrightness.visibility = View.GONE
        }

        // Update Brightness (approximate, window brightness)
        if (!isTv) {
            val lp = window.attributes
            // A negative screenBrightness means the window follows the system setting, and the bar
            // then shows 50 as a middle value; a set value of 0.8 shows as 80.
            val brightness = if (lp.screenBrightness < 0) 0.5f else lp.screenBrightness
            binding.controlsOverlay.seekBrightness.max = 100
            binding.controlsOverlay.seekBrightness.progress = (brightness * 100).toInt()
        }

        updateProgress()
    }

    /**
     * Refreshes progress every 1000 ms by reposting itself, whether or not the overlay is visible.
     */
    private val updateProgressRunnable = object : Runnable {
        override fun run() {
            updateProgress()
            handler.postDelayed(this, 1000)
        }
    }

    private fun updateProgress() {
        // Leaves the bar alone during a drag so the preview time written by onProgressChanged is
        // not overwritten.
        if (isSeekBarTracking) return
        
        player?.let { p ->
            val position = p.currentPosition
            val duration = p.duration
            
            // Unknown or unset durations are not positive, so the labels and bar keep their last
            // values until a real duration arrives.
            if (duration > 0) {
                binding.controlsOverlay.tvPosition.text = formatTime(position)
                binding.controlsOverlay.tvDuration.text = formatTime(duration)
                // The bar works in milliseconds, so its progress can be passed straight to seekTo
                // in onStopTrackingTouch.
                binding.controlsOverlay.seekProgress.max = duration.toInt()
                binding.controlsOverlay.seekProgress.progress = position.toInt()
            }
        }
    }
    
    /**
     * Splits milliseconds into clock fields: 3725000 gives 3725 s, shown as 1:02:05, while 65000
     * gives 01:05 because the hour is dropped when zero.
     */
    private fun formatTime(ms: Long): String {
        val totalSeconds = ms / 1000
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        
        return if (hours > 0) {
            String.format("%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format("%02d:%02d", minutes, seconds)
        }
    }

    /**
     * Builds and starts the player in order: track selector, buffering and renderers, then audio
     * setup, view binding, subtitle style, media item, seek and play, and last the listener that
     * drives the spinner and the retries.
     */
    private fun initializePlayer(streamUrl: String, title: String, startPosition: Long = 0) {
        // Configure track selector for audio fallback
        trackSelector = DefaultTrackSelector(this).apply {
            // The mixed-adaptiveness flags let an adaptive audio selection combine tracks that
            // differ in decoder support, MIME type, channel count or sample rate.
            setParameters(
                buildUponParameters()
                    // Allow fallback to any compatible audio track
                    .setAllowAudioMixedDecoderSupportAdaptiveness(true)
                    .setAllowAudioMixedMimeTypeAdaptiveness(true)
                    .setAllowAudioMixedChannelCountAdaptiveness(true)
                    .setAllowAudioMixedSampleRateAdaptiveness(true)
                    // Keep the renderer at index 1 enabled
                    .setRendererDisabled(1, false)
                    // Prefer these audio codecs
                    .setPreferredAudioMimeTypes(
                        MimeTypes.AUDIO_AAC,
                        MimeTypes.AUDIO_AC3,
                        MimeTypes.AUDIO_E_AC3,
                    )
            )
        }

        // Create load control with custom buffer durations
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                15000,   // Min buffer duration
                50000,   // Max buffer duration
                2500,    // Buffer for playback start
                5000     // Buffer for playback after rebuffer
            )
            .build()

        // Enable fallback renderers and decoder fallback for audio compatibility
        val renderersFactory = DefaultRenderersFactory(this)
            .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
            .setEnableDecoderFallback(true)

        // The track selector built above is handed to the player, so later edits in
        // applyTrackSelection change what it plays. The buffer values must keep the start and
        // rebuffer amounts no larger than the minimum buffer and the minimum no larger than the
        // maximum, or the builder throws. PREFER mode puts extension renderers, when included in
        // the app, ahead of the built-in ones, and decoder fallback tries another decoder when one
        // fails to initialize.
        player = ExoPlayer.Builder(this)
            .setTrackSelector(trackSelector)
            .setLoadControl(loadControl)
            .setRenderersFactory(renderersFactory)
            .build()

        // Set maximum audio quality and channels
        player?.let { p ->
            p.trackSelectionParameters = p.trackSelectionParameters
                .buildUpon()
                .setMaxAudioChannelCount(Int.MAX_VALUE)  // Allow all audio channels
                .setMaxAudioBitrate(Int.MAX_VALUE)       // Allow highest bitrate
                .build()
        }

        // Set audio attributes to ensure audio plays
        player?.setAudioAttributes(
            AudioAttributes.Builder()
                .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                .setUsage(C.USAGE_MEDIA)
                .build(),
            true // handleAudioFocus
        )
        // With handleAudioFocus true above the player requests and gives up focus itself; this
        // line also makes it pause when audio becomes noisy, such as when headphones are
        // unplugged.
        player?.setHandleAudioBecomingNoisy(true)

        // Attaches the player so video frames and subtitles render in this view; the built-in
        // controller is turned off below because the custom overlay replaces it.
        binding.playerView.player = player
        
        // Apply current aspect ratio
        binding.playerView.resizeMode = currentAspectRatio
        
        // Hide the default PlayerView controller
        binding.playerView.useController = false
        
        // Apply saved subtitle style
        binding.playerView.subtitleView?.apply {
            // Caption colors and edges come from the saved preferences, read once here, so a
            // change to them does not restyle a player that is already open.
            setStyle(SubtitlePreferences.getCaptionStyle(this@PlayerActivity))
            // The Media3 default subtitle size, 0.0533 of the view height, is scaled. A scale of
            // 1.5 gives about 0.08.
            setFractionalTextSize(SubtitleView.DEFAULT_TEXT_SIZE_FRACTION * SubtitlePreferences.getFontSizeScale(this@PlayerActivity))
        }


        // Loaded as a single item with no MIME type set, so the format is inferred from the URI.
        val mediaItem = androidx.media3.common.MediaItem.fromUri(streamUrl)
        player?.setMediaItem(mediaItem)
        player?.prepare()

        // The seek is issued after prepare and before play, so playback begins at the saved
        // position; 0 or a negative value keeps the default start.
        if (startPosition > 0) {
            player?.seekTo(startPosition)
        }

        player?.play()

        // Callbacks arrive on the main thread, so they touch views and the retry counter directly.
        player?.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                // The spinner shows only while buffering; any other state, including ended or idle
                // after an error, hides it.
                binding.progressBar.visibility = if (playbackState == Player.STATE_BUFFERING) View.VISIBLE else View.GONE

                // Reset retry count on successful playback
                if (playbackState == Player.STATE_READY) {
                    retryCount = 0
                }
            }

            // Keeps the play/pause icon in step with changes not made through the overlay, such as
            // pauses from audio focus loss or noisy audio.
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                updateControlValues()
            }

            override fun onPlayerError(error: PlaybackException) {
                Log.e("PlayerActivity", "Playback error: ${error.message}", error)

                // Retry playback of the same stream
                if (retryCount < maxRetries) {
                    retryCount++
                    Log.d("PlayerActivity", "Retrying playback (attempt $retryCount/$maxRetries)")

                    // Half a second later the player is stopped and cleared and the same URL is
                    // set again; setMediaItem starts at the item's default position rather than
                    // where the error happened.
                    handler.postDelayed({
                        player?.stop()
                        player?.clearMediaItems()

                        val newMediaItem = androidx.media3.common.MediaItem.fromUri(streamUrl)
                        player?.setMediaItem(newMediaItem)
                        player?.prepare()
                        player?.play()
                    }, 500)
                } else {
                    // After the last retry the spinner is hidden and the activity stays open on
                    // the failed player.
                    binding.progressBar.visibility = View.GONE
                    Toast.makeText(this@PlayerActivity, "Cannot play stream: ${error.message}", Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /**
     * Wires each overlay control; the handlers call resetHideTimer so the overlay stays up five
     * seconds after the last use.
     */
    private fun setupControlsListeners(title: String) {
        binding.controlsOverlay.tvFullscreenTitle.text = title
        
        binding.controlsOverlay.btnBackFullscreen.setOnClickListener {
            finish()
        }

        // Toggles from the player's current state, then refreshes the icon at once instead of
        // waiting for onIsPlayingChanged.
        binding.controlsOverlay.btnPlayPause.setOnClickListener {
            player?.let { p ->
                if (p.isPlaying) p.pause() else p.play()
            }
            updateControlValues()
            resetHideTimer()
        }

        binding.controlsOverlay.btnRewind.setOnClickListener {
            // Moves by the player's default back and forward increments, since none is configured
            // on the builder.
            player?.seekBack()
            resetHideTimer()
        }

        binding.controlsOverlay.btnForward.setOnClickListener {
            player?.seekForward()
            resetHideTimer()
        }

        // Nothing opens when the player has no text tracks; showTrackDialog shows a toast instead.
        binding.controlsOverlay.btnSubtitle.setOnClickListener {
            showTrackDialog(C.TRACK_TYPE_TEXT, "Subtitles")
            resetHideTimer()
        }

        binding.controlsOverlay.btnAudio.setOnClickListener {
            showTrackDialog(C.TRACK_TYPE_AUDIO, "Audio")
            resetHideTimer()
        }
        
        binding.controlsOverlay.btnAspectRatio.setOnClickListener {
            cycleAspectRatio()
            resetHideTimer()
        }

        // Seekbar listeners
        binding.controlsOverlay.seekProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // During a drag only the position label follows the thumb; the actual seek waits for
            // onStopTrackingTouch.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    binding.controlsOverlay.tvPosition.text = formatTime(progress.toLong())
                }
            }
            
            // Dragging stops both the progress refresh and the auto-hide until the finger lifts.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isSeekBarTracking = true
                handler.removeCallbacks(hideControlsRunnable)
            }
            
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isSeekBarTracking = false
                // Progress is already in milliseconds because updateProgress set max to the
                // duration.
                seekBar?.let { player?.seekTo(it.progress.toLong()) }
                resetHideTimer()
            }
        })

        binding.controlsOverlay.seekVolume.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Progress is a volume step on the music stream; flag 0 changes it without
                    // showing the system volume panel.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                handler.removeCallbacks(hideControlsRunnable)
            }
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                resetHideTimer()
            }
        })

        binding.controlsOverlay.seekBrightness.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    val layoutParams = window.attributes
                    // Bar range 0 to 100 maps to window brightness 0.0 to 1.0, for example 35
                    // gives 0.35; it affects only this window, and assigning window.attributes
                    // back is what applies it.
                    layoutParams.screenBrightness = progress / 100f
                    window.attributes = layoutParams
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                handler.removeCallbacks(hideControlsRunnable)
            }
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                resetHideTimer()
            }
        })
    }

    /**
     * Starts at FILL, which initializePlayer applies to the view, so the first press of the aspect
     * button moves to ZOOM.
     */
    private var currentAspectRatio = AspectRatioFrameLayout.RESIZE_MODE_FILL

    /**
     * Any mode other than FIT and FILL, ZOOM included, wraps to FIT, so from the initial FILL the
     * presses give ZOOM, FIT, FILL.
     */
    private fun cycleAspectRatio() {
        // Cycle through 3 modes: FIT -> FILL -> ZOOM -> FIT
        currentAspectRatio = when (currentAspectRatio) {
            AspectRatioFrameLayout.RESIZE_MODE_FIT -> AspectRatioFrameLayout.RESIZE_MODE_FILL
            AspectRatioFrameLayout.RESIZE_MODE_FILL -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
        }
        
        binding.playerView.resizeMode = currentAspectRatio
        
        val modeName = when (currentAspectRatio) {
            AspectRatioFrameLayout.RESIZE_MODE_FIT -> "Fit"
            AspectRatioFrameLayout.RESIZE_MODE_FILL -> "Fill"
            AspectRatioFrameLayout.RESIZE_MODE_ZOOM -> "Zoom"
            else -> "Unknown"
        }
        
        Toast.makeText(this, "Aspect: $modeName", Toast.LENGTH_SHORT).show()
    }

    /**
     * Builds the option list for one track type from the player's current tracks; each option
     * keeps its group and track index into currentTracks.groups for applyTrackSelection.
     */
    private fun showTrackDialog(trackType: Int, title: String) {
        val p = player ?: return
        val tracks = p.currentTracks
        
        val trackOptions = mutableListOf<TrackOption>()
        
        // Add "Off" option for subtitles
        if (trackType == C.TRACK_TYPE_TEXT) {
            // Off counts as selected when no text track is selected at all, whether subtitles were
            // turned off or none was ever chosen.
            val isOffSelected = !tracks.isTypeSelected(trackType)
            // The -1 indexes mark the off entry, which applyTrackSelection recognises by
            // groupIndex -1.
            trackOptions.add(TrackOption("OFF", -1, -1, isOffSelected))
        }

        // Loop through all track groups to find tracks of specified type
        // This ensures we show ALL tracks even if they're in different groups
        tracks.groups.forEachIndexed { groupIndex, group ->
            if (group.type == trackType) {
                // Every track in a matching group is listed, with no check of whether the device
                // supports it.
                for (i in 0 until group.length) {
                    val format = group.getTrackFormat(i)
                    val isSelected = group.isTrackSelected(i)
                    
                    // Create user-friendly track display name from format.language
                    val trackName = format.language?.takeIf { it.isNotEmpty() }?.let { lang ->
                        java.util.Locale(lang).displayLanguage.uppercase().take(3)
                    } ?: "Track ${trackOptions.size + 1}"
                    
                    // The name is the first three letters of the language's display name in the
                    // default locale, uppercased, so a German track under an English locale shows
                    // as GER; without a language it becomes Track N, N counting the entries
                    // already listed, the off entry included.
                    trackOptions.add(TrackOption(trackName, groupIndex, i, isSelected))
                }
            }
        }

        // For subtitles the off entry is always added, so a size of 1 means no real text track.
        if (trackOptions.isEmpty() || (trackType == C.TRACK_TYPE_TEXT && trackOptions.size == 1)) {
            // If only "Off" option exists for subtitles, or no tracks at all
            val message = if (trackType == C.TRACK_TYPE_AUDIO) "No audio tracks" else "No subtitles"
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            return
        }

        // Use custom layout dialog
        showCustomTrackDialog(trackType, trackOptions)
    }
    
    /**
     * Shows the list in a full-screen translucent dialog; picking an entry applies it and
     * dismisses the dialog, while the close button or back dismisses it without change.
     */
    private fun showCustomTrackDialog(trackType: Int, trackOptions: List<TrackOption>) {
        val dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
        dialog.setContentView(R.layout.dialog_track_selection)
        dialog.setCancelable(true)
        
        // Set icon based on type
        val ivIcon = dialog.findViewById<android.widget.ImageView>(R.id.ivTrackIcon)
        if (trackType == C.TRACK_TYPE_AUDIO) {
            ivIcon.setImageResource(R.drawable.ic_audio)
        } else {
            ivIcon.setImageResource(R.drawable.ic_subtitles)
        }
        
        // Close button
        dialog.findViewById<android.widget.ImageButton>(R.id.btnClose).setOnClickListener {
            dialog.dismiss()
        }
        
        // Setup RecyclerView
        val rvTracks = dialog.findViewById<RecyclerView>(R.id.rvTracks)
        rvTracks.layoutManager = LinearLayoutManager(this)
        // The callback receives the chosen option, applies it for this dialog's track type and
        // closes the dialog.
        val adapter = TrackSelectionAdapter(trackOptions) { selectedTrack ->
            applyTrackSelection(trackType, selectedTrack)
            dialog.dismiss()
        }
        rvTracks.adapter = adapter

        // Force focus to the selected item using the actual adapter positions
        rvTracks.post {
            // Find the position of the selected track
            val selectedPosition = trackOptions.indexOfFirst { it.isSelected }

            // Posted so it runs after the list's first layout, before which
            // findViewHolderForAdapterPosition returns null; the index in trackOptions is used as
            // the adapter position.
            if (selectedPosition >= 0) {
                // Scrolling first brings a far row on screen; if its holder is still not bound,
                // the ?. chain leaves focus where it was.
                rvTracks.scrollToPosition(selectedPosition)
                rvTracks.findViewHolderForAdapterPosition(selectedPosition)?.itemView?.requestFocus()
            } else {
                // If no selection found, focus the first item
                rvTracks.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
            }
        }

        dialog.show()
    }
    
    /**
     * Edits the track selector rather than the player's parameters, re-reading currentTracks
     * because the groups can change between opening the dialog and the click.
     */
    private fun applyTrackSelection(trackType: Int, track: TrackOption) {
        val p = player ?: return
        
        // Off disables the whole track type, so no subtitle renders until another entry re-enables
        // it.
        if (track.groupIndex == -1) {
            // "OFF" selected for subtitles
            trackSelector.setParameters(
                trackSelector.buildUponParameters()
                    .setTrackTypeDisabled(trackType, true)
            )
        } else {
            // Select specific track
            trackSelector.setParameters(
                trackSelector.buildUponParameters()
                    .setTrackTypeDisabled(trackType, false)
            )
            
            // Enabling first undoes an earlier off; the override is applied in a second
            // setParameters call.
            val tracks = p.currentTracks
            val groups = tracks.groups
            // An index past the end, for example after the stream's tracks changed, skips the
            // override and leaves only the type re-enabled.
            if (track.groupIndex < groups.size) {
                val group = groups[track.groupIndex]
                // Pins one track of that group and replaces any earlier override for the same
                // track type.
                trackSelector.setParameters(
                    trackSelector.buildUponParameters()
                        .setOverrideForType(
                            TrackSelectionOverride(
                                group.mediaTrackGroup,
                                listOf(track.trackIndex)
                            )
                        )
                )
            }
        }
    }

    /**
     * Handles key-down only; key-up always goes to the default dispatch. With the overlay hidden,
     * D-pad keys wake it and focus play/pause; with it visible, focus moves normally except left
     * and right on the progress bar, which seek.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Check event action first
        if (event.action != KeyEvent.ACTION_DOWN) {
            return super.dispatchKeyEvent(event)
        }
        
        val isControlsVisible = binding.controlsOverlay.root.visibility == View.VISIBLE

        when (event.keyCode) {
            // Back Button
            KeyEvent.KEYCODE_BACK -> {
                // With the overlay hidden, back is not consumed and falls through to the default
                // dispatch at the end.
                if (isControlsVisible) {
                    hideControls()
                    return true
                }
            }
            
            // Up / Down (Wake up controls)
            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (!isControlsVisible) {
                    showControls()
                    binding.controlsOverlay.btnPlayPause.requestFocus()
                    // Consume event only if we are waking up the controls
                    return true
                } else {
                    // If controls are visible, reset timer and let the
                    // system handle focus navigation
                    resetHideTimer()
                    return super.dispatchKeyEvent(event)
                }
            }
            
            // Seek LEFT / RIGHT
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (!isControlsVisible) {
                    // The Wake UP Logic
                    showControls()
                    binding.controlsOverlay.btnPlayPause.requestFocus()
                    return true
                }

                // If controls are visible, check if seekbar is focused
                val focusedView = this.currentFocus
                if (focusedView == binding.controlsOverlay.seekProgress) {
                    // Each press moves one twentieth of the duration; on a 600000 ms item that is
                    // 30000 ms, clamped between 0 and the duration.
                    val seekStep = (player?.duration ?: 0L) / 20
                    val currentPos = player?.currentPosition ?: 0L

                    if (event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        player?.seekTo(minOf(currentPos + seekStep, player?.duration ?: 0L))
                    } else {
                        player?.seekTo(maxOf(currentPos - seekStep, 0L))
                    }

                    // Refreshes the bar right away instead of waiting up to a second for the
                    // progress loop.
                    updateProgress()
                    resetHideTimer()
                    return true
                }

                // Otherwise, let system handle navigation
                resetHideTimer()
                return super.dispatchKeyEvent(event)
            }

            // Center / Enter (Wake up controls or click the focused control)
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                if (!isControlsVisible) {
                    showControls()
                    binding.controlsOverlay.btnPlayPause.requestFocus()
                    return true
                }

                val focusedView = this.currentFocus
                // The player view is excluded so center on the video does not toggle the overlay
                // through its click listener; the key is consumed either way.
                if (focusedView != null && focusedView != binding.playerView) {
                    focusedView.performClick()
                    resetHideTimer()
                    return true
                }

                resetHideTimer()
                return true
            }
            
            // Play / Pause Toggle
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                // Media keys work whether or not the overlay is visible and neither show it nor
                // touch the hide timer.
                player?.let { p ->
                    if (p.isPlaying) p.pause() else p.play()
                }
                updateControlValues()
                return true
            }
            
            // Dedicated Play / Pause
            KeyEvent.KEYCODE_MEDIA_PLAY -> {
                player?.play()
                updateControlValues()
                return true
            }
            KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                player?.pause()
                updateControlValues()
                return true
            }
            
            // Fast Forward / Rewind
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD,
            KeyEvent.KEYCODE_MEDIA_STEP_FORWARD -> {
                // Step keys are treated the same as fast forward and rewind.
                player?.seekForward()
                return true
            }
            KeyEvent.KEYCODE_MEDIA_REWIND,
            KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD -> {
                player?.seekBack()
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Saves before pausing; the player stays prepared while stopped and is only released in
     * onDestroy.
     */
    override fun onStop() {
        super.onStop()
        saveWatchPosition()
        player?.pause()
    }

    /**
     * Stores a row only when a content type, both ids and a positive duration exist, so plain
     * start() launches and streams without a known length are skipped.
     */
    private fun saveWatchPosition() {
        val type = contentType ?: return
        if (contentId == -1L || playlistId == -1L) return

        // Position and duration are read on the main thread before the coroutine, since the player
        // must be used on the thread it was built on.
        val position = player?.currentPosition ?: 0L
        val duration = player?.duration ?: 0L

        if (duration <= 0) return

        // Only the database write moves to the IO dispatcher; lifecycleScope can cancel it if the
        // activity is destroyed first.
        lifecycleScope.launch(Dispatchers.IO) {
            val database = AppDatabase.getDatabase(applicationContext)
            database.watchHistoryDao().insertOrUpdate(
                WatchHistory(
                    contentType = type,
                    contentId = contentId,
                    playlistId = playlistId,
                    title = contentTitle,
                    posterUrl = posterUrl,
                    streamUrl = streamUrl,
                    position = position,
                    duration = duration,
                    seriesId = seriesId,
                    seriesName = seriesName,
                    seasonNumber = seasonNumber,
                    episodeNumber = episodeNumber
                )
            )
        }
    }

    /**
     * Stops both handler loops and releases the player; setting it to null turns any retry still
     * queued on the handler into a no-op.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(hideControlsRunnable)
        handler.removeCallbacks(updateProgressRunnable)
        player?.release()
        player = null
    }
}
