/*
 * Runs a live TV screen: a category list, a channel list and a player pane with programme guide
 * text, plus a fullscreen mode with a timed controls overlay. onCreate builds the ExoPlayer and
 * the adapters, then loadPlaylist finds the active playlist, attempts a sync, hands its id to
 * LiveTVViewModel and starts observing its LiveData, which fills the adapters and can auto-play
 * the first channel. Each channel change made from the lists, the next and previous buttons or the
 * channel keys goes through ParentalHelper.verifyAndRun before playChannel, which sets
 * currentPlayingChannel. Retries, guide loading, channel stepping and list scrolling all read that
 * field, and isFullscreen decides how taps, remote keys and back are handled.
 */
package com.test.fastplayer.ui.live

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.annotation.OptIn
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.test.fastplayer.R
import com.test.fastplayer.data.model.Channel
import com.test.fastplayer.data.model.EpgProgramme
import com.test.fastplayer.data.model.PlaylistType
import com.test.fastplayer.data.repository.PlaylistRepository
import com.test.fastplayer.databinding.ActivityLiveTvBinding
import com.test.fastplayer.ui.BaseActivity
import com.test.fastplayer.ui.settings.SettingsActivity
import com.test.fastplayer.util.ParentalHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

@UnstableApi
class LiveTVActivity : BaseActivity() {

    private lateinit var binding: ActivityLiveTvBinding
    private lateinit var viewModel: LiveTVViewModel
    private lateinit var repository: PlaylistRepository
    /**
     * Nullable because onStop (when finishing) and onDestroy release it and set it to null; every
     * use goes through ?. so calls made after release do nothing.
     */
    private var player: ExoPlayer? = null
    private lateinit var trackSelector: DefaultTrackSelector
    private lateinit var categoryAdapter: CategoryAdapter
    private lateinit var channelAdapter: ChannelAdapter
    /**
     * Set only by playChannel, after its blank-URL check passes. It is matched against the
     * adapter's current list by id, not by instance, so a refreshed list holding new Channel
     * objects still finds it.
     */
    private var currentPlayingChannel: Channel? = null
    /**
     * True between enterFullscreen and exitFullscreen; while true, taps toggle the overlay, remote
     * keys are intercepted and back leaves fullscreen instead of closing the screen.
     */
    private var isFullscreen = false
    /**
     * Counts automatic restarts after player errors. playChannel resets it to 0, and so does
     * reaching STATE_READY, so the limit applies to one run of consecutive failures.
     */
    private var retryCount = 0
    private val maxRetries = 2 // 2 retries = 3 attempts total
    
    // For Aspect Ratio Modes
    private var currentResizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
    private var activePlaylistId: Long? = null
    /**
     * Set after a category is picked and cleared by the channels observer, which then scrolls to
     * the top instead of to the playing channel or auto-playing the first one.
     */
    var categorySwitched = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLiveTvBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Keep screen on
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        viewModel = ViewModelProvider(this)[LiveTVViewModel::class.java]
        
        // The repository is built directly from the DAOs; in this class it is used only for the
        // sync in loadPlaylist.
        val db = com.test.fastplayer.data.local.AppDatabase.getDatabase(applicationContext)
        repository = PlaylistRepository(db.playlistDao(), db.channelDao(), db.categoryDao(), db.movieDao(), db.seriesDao())
        
        // Order matters: the player and both adapters must exist before loadPlaylist, because its
        // coroutine registers observers that submit lists to the adapters and may call
        // playChannel.
        initializePlayer()
        setupRecyclerViews()
        setupToolbar()
        setupSearch()
        setupControlsListeners()
        loadPlaylist()
    }

    private fun setupToolbar() {
        binding.btnBack.setOnClickListener { onBackPressed() }
        // Both the container and the PlayerView get the same listener, so a tap anywhere on the
        // video area reaches toggleFullscreen.
        binding.playerContainer.setOnClickListener { toggleFullscreen() }
        binding.playerView.setOnClickListener { toggleFullscreen() }
    }

    private fun setupSearch() {
        binding.etSearch.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Fires on every keystroke with the whole current text, so clearing the field
                // sends an empty query.
                viewModel.searchChannels(s.toString())
            }
            override fun afterTextChanged(s: android.text.Editable?) {}
        })
    }

    @OptIn(UnstableApi::class)
    private fun initializePlayer() {
        // The mixed-adaptiveness flags let the selector adapt between audio tracks that differ in
        // decoder support, MIME type, channel count or sample rate, rather than staying within one
        // such group.
        trackSelector = DefaultTrackSelector(this).apply {
            setParameters(
                buildUponParameters()
                    .setAllowAudioMixedDecoderSupportAdaptiveness(true)
                    .setAllowAudioMixedMimeTypeAdaptiveness(true)
                    .setAllowAudioMixedChannelCountAdaptiveness(true)
                    .setAllowAudioMixedSampleRateAdaptiveness(true)
            )
        }
        
        // Buffer sizes for live streams
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                5_000,   // Min buffer (5s)
                15_000,  // Max buffer (15s)  
                1_500,   // Buffer needed to start playback (1.5s)
                3_000    // Buffer needed after rebuffer (3s)
            )
            .build()

        // EXTENSION_RENDERER_MODE_PREFER puts extension renderers ahead of the platform ones when
        // they are present, and decoder fallback lets the player try another decoder when the
        // first one fails to initialise.
        val renderersFactory = DefaultRenderersFactory(this)
            .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
            .setEnableDecoderFallback(true)

        player = ExoPlayer.Builder(this)
            .setTrackSelector(trackSelector)
            .setLoadControl(loadControl)
            .setRenderersFactory(renderersFactory)
            .build()
            .apply { 
                // With playWhenReady set, prepare() alone starts playback once enough is buffered;
                // playChannel and the retry path still call play() as well.
                playWhenReady = true
                // Lift audio channel count and bitrate limits
                 trackSelectionParameters = trackSelectionParameters.buildUpon()
                    .setMaxAudioChannelCount(Int.MAX_VALUE)
                    .setMaxAudioBitrate(Int.MAX_VALUE)
                    .build()
            }
            
        // Media audio attributes with audio focus handling
        player?.setAudioAttributes(
            androidx.media3.common.AudioAttributes.Builder()
                .setContentType(androidx.media3.common.C.AUDIO_CONTENT_TYPE_MOVIE)
                .setUsage(androidx.media3.common.C.USAGE_MEDIA)
                .build(),
            true
        )
        // Passing true to setAudioAttributes makes the player manage audio focus; this call also
        // makes it pause when output becomes noisy, such as headphones being unplugged.
        player?.setHandleAudioBecomingNoisy(true)

        // Binds the player's video output to the on-screen PlayerView.
        binding.playerView.player = player
        
        player?.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                // The spinner is shown only during BUFFERING; READY, IDLE and ENDED all hide it.
                binding.progressBar.visibility = if (playbackState == Player.STATE_BUFFERING) View.VISIBLE else View.GONE
                
                if (playbackState == Player.STATE_READY) {
                    // Reset retry count on successful playback
                    retryCount = 0
                }
            }

            override fun onVideoSizeChanged(videoSize: androidx.media3.common.VideoSize) {
                // Keeps the overlay's resolution label in step with the decoded video, for example
                // 1280x720 once the stream reports its size.
                updateResolution(videoSize.width, videoSize.height)
            }

            override fun onPlayerError(error: PlaybackException) {
                // Don't immediately show error - retry first
                binding.progressBar.visibility = View.GONE
                
                Log.e(TAG, "Player error: ${error.message}", error)
                Log.e(TAG, "Error code: ${error.errorCode}, cause: ${error.cause?.message}")
                
                // Retry before showing the error
                if (retryCount < maxRetries && currentPlayingChannel != null) {
                    // With maxRetries at 2: the first error raises retryCount to 1 and retries,
                    // the second raises it to 2 and retries, and the third finds 2 < 2 false and
                    // shows the toast. A READY state in between starts the count over.
                    retryCount++
                    Log.d(TAG, "Auto-retry $retryCount/$maxRetries for channel: ${currentPlayingChannel?.name}")
                    
                    binding.playerView.postDelayed({
                        // currentPlayingChannel is read when the delayed block runs, not when the
                        // error happened, so if another channel was chosen within the 500 ms the
                        // retry restarts that channel.
                        currentPlayingChannel?.let { channel ->
                            player?.stop()
                            // Stopping and clearing the playlist first returns the player to an
                            // idle, empty state before the same URL is set again.
                            player?.clearMediaItems()
                            
                            // The stream-format preference is read again here, so a setting
                            // changed in the meantime applies to the retry.
                            val formattedUrl = applyStreamFormat(channel.streamUrl)
                            val mediaItem = MediaItem.fromUri(formattedUrl)
                            player?.setMediaItem(mediaItem)
                            player?.prepare()
                            player?.play()
                        }
                    }, 500)  // Short delay before retry
                } else {
                    // All retries failed - show error
                    val channel = currentPlayingChannel
                    if (channel != null) {
                        Log.e(TAG, "Failed channel: ${channel.name}")
                    }
                    // Reached when the retries are used up or no channel is set; retryCount then
                    // stays at maxRetries until the next playChannel call or READY state.
                    Toast.makeText(this@LiveTVActivity, "Error playing stream: ${error.message}", Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    private fun setupRecyclerViews() {
        // Categories
        categoryAdapter = CategoryAdapter { categoryName ->
            ParentalHelper.verifyAndRun(this, categoryName) {
                // Runs only inside the ParentalHelper callback, so categorySwitched is set only
                // when the category change is actually applied.
                viewModel.selectCategory(categoryName)
                categorySwitched = true
            }
        }
        binding.rvCategories.layoutManager = LinearLayoutManager(this)
        binding.rvCategories.adapter = categoryAdapter

        // Channels
        channelAdapter = ChannelAdapter(
            onSelect = { channel -> handleChannelSelection(channel) },
            onToggleFavorite = { channel -> 
                viewModel.toggleFavorite(channel)
                Toast.makeText(this, if (channel.isFavorite) "Removed from Favorites" else "Added to Favorites", Toast.LENGTH_SHORT).show()
            }
        )
        binding.rvChannels.layoutManager = LinearLayoutManager(this)
        binding.rvChannels.adapter = channelAdapter
        
        // Focus scroll listeners
        binding.rvCategories.addOnChildAttachStateChangeListener(object : androidx.recyclerview.widget.RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                // Attaching on attach and clearing on detach keeps the focus listener on the rows
                // that are currently in the window, including recycled ones.
                view.setOnFocusChangeListener { v, hasFocus ->
                    if (hasFocus) ensureFocusedItemVisible(binding.rvCategories, v)
                }
            }
            override fun onChildViewDetachedFromWindow(view: View) {
                view.setOnFocusChangeListener(null)
            }
        })

        binding.rvChannels.addOnChildAttachStateChangeListener(object : androidx.recyclerview.widget.RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                view.setOnFocusChangeListener { v, hasFocus ->
                    if (hasFocus) ensureFocusedItemVisible(binding.rvChannels, v)
                }
            }
            override fun onChildViewDetachedFromWindow(view: View) {
                view.setOnFocusChangeListener(null)
            }
        })
    }

    /**
     * With rows 100 px tall in a 1000 px list: a focused row whose top is 50 is within one row of
     * the top, so it is placed at offset 100, leaving a whole row visible above it. A row whose
     * bottom is 950 exceeds 900, so it is placed at offset 1000 - 200 = 800 and ends at 900,
     * leaving one row of space below. Rows between those bands are left alone.
     */
    private fun ensureFocusedItemVisible(recyclerView: androidx.recyclerview.widget.RecyclerView, focusedView: View) {
        // Returns without scrolling when the layout manager is not linear or when the view no
        // longer maps to an adapter position.
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val position = recyclerView.getChildAdapterPosition(focusedView)
        if (position == androidx.recyclerview.widget.RecyclerView.NO_POSITION) return
        
        // Keep one item height of space above and below the focused item
        val top = focusedView.top
        val bottom = focusedView.bottom
        val recyclerHeight = recyclerView.height
        
        // If view is within one item height of the top
        if (top < focusedView.height) {
             layoutManager.scrollToPositionWithOffset(position, focusedView.height)
        }
        // If view is within one item height of the bottom
        else if (bottom > recyclerHeight - focusedView.height) {
             // Scroll so it appears near bottom
             layoutManager.scrollToPositionWithOffset(position, recyclerHeight - focusedView.height - focusedView.height) // keep some padding
        }
    }


    private fun loadPlaylist() {
        // Launched on lifecycleScope, so the work is cancelled if the activity is destroyed before
        // it finishes.
        lifecycleScope.launch {
            val db = com.test.fastplayer.data.local.AppDatabase.getDatabase(applicationContext)
            val activePlaylist = db.playlistDao().getActivePlaylist()
            
            if (activePlaylist == null) {
                // With no active playlist there is nothing to show, so the screen closes at once.
                finish()
                return@launch
            }
            
            activePlaylistId = activePlaylist.id
            
            // Trigger sync if needed so channels are up-to-date
            try {
                // Any exception from the sync is swallowed, so the screen still goes on to show
                // whatever channels are already stored.
                repository.syncPlaylistIfNeeded(activePlaylist)
            } catch (e: Exception) {
                // Sync failed, but we can still try to show cached data
            }
            
            // The id reaches the view model before the observers are registered; observeViewModel
            // is called only here, once for each successful load.
            viewModel.setPlaylistId(activePlaylist.id)
            observeViewModel()

            // Determine EPG URL: prefer explicit XMLTV URL from playlist; fallback to Xtream XMLTV if applicable
            var epgUrl: String? = viewModel.getPlaylistEpgUrl(activePlaylist.id)
            // The fallback applies only to Xtream playlists with a non-blank portal URL, username
            // and password; any other playlist without an EPG URL loads no guide.
            if (epgUrl.isNullOrBlank() && activePlaylist.type == PlaylistType.XTREAM) {
                val portalUrl = activePlaylist.portalUrl
                val username = activePlaylist.username
                val password = activePlaylist.password
                if (!portalUrl.isNullOrBlank() && !username.isNullOrBlank() && !password.isNullOrBlank()) {
                    // Standard Xtream XMLTV endpoint
                    epgUrl = "$portalUrl/xmltv.php?username=$username&password=$password"
                }
            }
            if (!epgUrl.isNullOrBlank()) {
                viewModel.loadEpgFromUrl(activePlaylist.id, epgUrl)
            }
        }
    }

    private fun observeViewModel() {
        viewModel.categories.observe(this) { categories ->
            categoryAdapter.submitList(categories)
        }

        // While loading, loadingLayout covers the channel list, which is hidden until loading
        // ends.
        viewModel.isLoading.observe(this) { isLoading ->
            if (isLoading) {
                binding.loadingLayout.visibility = View.VISIBLE
                binding.rvChannels.visibility = View.GONE
            } else {
                binding.loadingLayout.visibility = View.GONE
                binding.rvChannels.visibility = View.VISIBLE
            }
        }
        
        // Each emission, such as after new search text or a category change, replaces the whole
        // list shown.
        viewModel.channels.observe(this) { channels ->
            channelAdapter.submitList(channels)
            
            // An unset loading value counts as loading, so no scroll or auto-play happens until
            // the view model reports that loading is done.
            val isLoading = viewModel.isLoading.value ?: true
            if (!isLoading) {
                // Posting defers the scroll until after this observer returns, giving the list a
                // chance to take in the submitted items first.
                binding.rvChannels.post {
                    // Priority: a fresh category switch scrolls to the top; failing that, the
                    // playing channel is brought into view; failing that, with nothing playing,
                    // the first channel is scrolled to and offered for playback through the
                    // parental check.
                    if (categorySwitched) {
                        categorySwitched = false
                        binding.rvChannels.scrollToPosition(0)
                    } else if (currentPlayingChannel != null) {
                        scrollToCurrentChannel()
                    } else if (channels.isNotEmpty()) {
                         binding.rvChannels.scrollToPosition(0)
                         // Because currentPlayingChannel is set once playChannel accepts a
                         // channel, this branch auto-plays only while nothing has started yet. A
                         // blank first URL leaves it unset, so a later update tries again.
                         ParentalHelper.verifyAndRun(this, viewModel.getCategoryNameForId(channels[0].category)) {
                             playChannel(channels[0])
                         }
                    }
                }
            }
        }
        
        // The current programme drives the guide line; its handler then asks for the upcoming
        // programmes, which the next observer renders.
        viewModel.currentProgramme.observe(this) { programme ->
            updateEpgDisplay(programme)
        }
        viewModel.upcomingProgrammes.observe(this) { programmes ->
            updateUpcomingDisplay(programmes)
        }
    }

    private fun updateUpcomingDisplay(programmes: List<EpgProgramme>) {
        if (programmes.isNotEmpty()) {
            // Each programme becomes one line of start time and title, for example "21:30   News",
            // and the lines are joined with newlines; end times are not shown in this list.
            val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
            val display = programmes.joinToString("\n") { prog ->
                val start = sdf.format(Date(prog.startTime))
                "$start   ${prog.title}"
            }
            binding.tvNextProgram.text = display
            binding.tvNextProgram.visibility = View.VISIBLE
        } else {
            binding.tvNextProgram.visibility = View.GONE
        }
    }

    /**
     * For a known programme only tvEpgTime is used; title, description and the next label are
     * hidden because this one line already carries the title, for example "20:00 ~ 21:00   Evening
     * News".
     */
    private fun updateEpgDisplay(programme: EpgProgramme?) {
        if (programme != null) {
            val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
            val startStr = sdf.format(Date(programme.startTime))
            val endStr = sdf.format(Date(programme.endTime))
            binding.tvEpgTime.text = "$startStr ~ $endStr   ${programme.title}"
            binding.tvEpgTime.visibility = View.VISIBLE
            
            binding.tvEpgTitle.visibility = View.GONE
            binding.tvEpgDescription.visibility = View.GONE
            binding.tvNextLabel.visibility = View.GONE
            
            // Fetch upcoming
            viewModel.loadNextProgramme(programme)
            
        } else {
             // With no current programme every guide view is hidden, including the upcoming list,
             // and no upcoming load is requested.
             binding.tvEpgTitle.visibility = View.GONE
             binding.tvEpgTime.visibility = View.GONE
             binding.tvEpgDescription.visibility = View.GONE
             binding.tvNextLabel.visibility = View.GONE
             binding.tvNextProgram.visibility = View.GONE
        }
    }

    private fun handleChannelSelection(channel: Channel) {
        // Matched by id: picking the channel that is already playing enters fullscreen, or toggles
        // the overlay when already fullscreen, instead of restarting the stream.
        if (currentPlayingChannel?.id == channel.id) {
            // Already playing, toggle fullscreen
            toggleFullscreen()
        } else {
            // New channel, start playing
            ParentalHelper.verifyAndRun(this, viewModel.getCategoryNameForId(channel.category)) {
                playChannel(channel)
            }
        }
    }

    private fun playChannel(channel: Channel) {
        // A blank URL is rejected before any state changes, so currentPlayingChannel and the retry
        // count still refer to the previous channel.
        if (channel.streamUrl.isBlank()) {
            Toast.makeText(this, "Stream URL is empty for this channel", Toast.LENGTH_SHORT).show()
            return
        }
        
        // Reset retry count for new channel
        retryCount = 0
        
        // Set before the media is loaded, so error retries and guide loading use this channel even
        // if preparing the stream fails.
        currentPlayingChannel = channel
        binding.tvChannelName.text = channel.name
        viewModel.loadEpgForChannel(channel)
        
        // Exceptions thrown while building or setting the media item are reported as a toast here;
        // errors during actual playback arrive in onPlayerError instead.
        try {
            val finalUrl = applyStreamFormat(channel.streamUrl)
            
            Log.d(TAG, "Playing channel: ${channel.name}")
            
            val mediaItem = MediaItem.fromUri(finalUrl)
            player?.setMediaItem(mediaItem)
            player?.prepare()
            player?.play()
            
            // Reset resolution display
            updateResolution(0, 0)
        } catch (e: Exception) {
            Log.e(TAG, "Error setting up player", e)
            Toast.makeText(this, "Playback error: ${e.message ?: "Unknown"}", Toast.LENGTH_LONG).show()
        }
    }
    
    private fun applyStreamFormat(url: String): String {
        // Preferences are read on every call, so a settings change applies to the next play or
        // retry without reopening the screen; a null stored value falls back to FORMAT_DEFAULT.
        val formatPrefs = getSharedPreferences(SettingsActivity.STREAM_FORMAT_PREFS, Context.MODE_PRIVATE)
        val selectedFormat = formatPrefs.getString(SettingsActivity.STREAM_FORMAT_KEY, SettingsActivity.FORMAT_DEFAULT)
            ?: SettingsActivity.FORMAT_DEFAULT
        
        // Apply format transformation to Xtream stream URLs
        // Xtream URLs are typically: http://host:port/live/user/pass/STREAM_ID.ext
        if (url.endsWith(".ts")) {
            // Only URLs ending in .ts are changed: with the M3U8 setting, dropLast(3) removes
            // ".ts", so a URL ending in 123.ts comes out ending in 123.m3u8. The TS and default
            // settings, and any other ending, return the URL unchanged.
            return when (selectedFormat) {
                SettingsActivity.FORMAT_M3U8 -> url.dropLast(3) + ".m3u8"
                SettingsActivity.FORMAT_TS -> url  // Already .ts
                else -> url  // "default" - keep original
            }
        }
        return url
    }

    /**
     * The first tap enters fullscreen; after that, taps only show or hide the overlay. Fullscreen
     * is left through exitFullscreen, via back, the overlay's back button or the centre and enter
     * keys.
     */
    private fun toggleFullscreen() {
        if (isFullscreen) {
            toggleControlsVisibility()
        } else {
            enterFullscreen()
        }
    }

    /**
     * Hides the side panes and the guide, stretches the right pane and the player to fill the
     * screen, switches to FILL and hides the system bars; exitFullscreen undoes each of these
     * steps.
     */
    private fun enterFullscreen() {
        isFullscreen = true
        
        // 1. Hide Nav Panes
        binding.topBar.visibility = View.GONE
        binding.rvCategories.visibility = View.GONE
        (binding.rvChannels.parent as View).visibility = View.GONE
        binding.epgScrollView.visibility = View.GONE
        
        // 2. Adjust Layout Weight for Right Pane
        val params = binding.rightPane.layoutParams as LinearLayout.LayoutParams
        // With the other panes GONE, the right pane is the only weighted child left, so it takes
        // the full width.
        params.weight = 1.0f
        binding.rightPane.layoutParams = params
        
        // 3. Set Player Container to Match Parent and Fill Mode
        val playerParams = binding.playerContainer.layoutParams
        playerParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        binding.playerContainer.layoutParams = playerParams
        
        // Fullscreen always opens in FILL; currentResizeMode is kept equal to it so that
        // toggleAspectRatio cycles on from the mode actually shown.
        binding.playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
        currentResizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
        
        // 4. Hide System UI
        hideSystemUI()
        
        // 5. Show our controls (auto-hide after delay)
        showControls()
    }

    private fun exitFullscreen() {
        isFullscreen = false
        
        // 1. Hide Controls Overlay
        binding.controlsOverlay.root.visibility = View.GONE
        
        // 2. Show Nav Panes
        binding.topBar.visibility = View.VISIBLE
        binding.rvCategories.visibility = View.VISIBLE
        (binding.rvChannels.parent as View).visibility = View.VISIBLE
        binding.epgScrollView.visibility = View.VISIBLE
        
        // 3. Restore Layout Weight for Right Pane
        val params = binding.rightPane.layoutParams as LinearLayout.LayoutParams
        // Restores the split-view weight, then the FIT mode and wrap-content height, reversing
        // what enterFullscreen changed.
        params.weight = 0.5f
        binding.rightPane.layoutParams = params
        
        // 4. Restore Player Container and Mode
        binding.playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        currentResizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        val playerParams = binding.playerContainer.layoutParams
        playerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        binding.playerContainer.layoutParams = playerParams
        
        // 5. Show System UI
        showSystemUI()
        
        // 6. Scroll to current channel after layout update
        if (currentPlayingChannel != null) {
            // The adapter's selection is moved to the playing channel's row so the highlight
            // matches it; if the channel is not in the current, possibly filtered, list, the
            // selection is left unchanged.
            val channels = channelAdapter.currentList
            val index = channels.indexOfFirst { it.id == currentPlayingChannel?.id }
            if (index >= 0) {
                channelAdapter.setSelectedPosition(index)
            }
            
            // Posted so the scroll runs after the panes become visible again and the list has been
            // laid out at its restored size.
            binding.rvChannels.post {
                scrollToCurrentChannel()
            }
        }
    }

    private fun hideSystemUI() {
        // Sticky immersive mode lets a swipe show the bars briefly without clearing these flags;
        // hideControls also reapplies them while in fullscreen.
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    private fun showSystemUI() {
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_VISIBLE)
    }
    /**
     * A single shared instance, so removeCallbacks can cancel the pending hide before a new one is
     * posted.
     */
    private val hideControlsRunnable = Runnable { hideControls() }

    private fun toggleControlsVisibility() {
        if (binding.controlsOverlay.root.visibility == View.VISIBLE) {
            hideControls()
        } else {
            showControls()
        }
    }

    /**
     * Each call restarts the 2000 ms timer: the old pending hide is removed first, so repeated
     * presses keep the overlay up until 2 s after the last one.
     */
    private fun showControls() {
        binding.controlsOverlay.root.visibility = View.VISIBLE
        updateControlValues()
        
        // Auto-hide
        binding.controlsOverlay.root.removeCallbacks(hideControlsRunnable)
        binding.controlsOverlay.root.postDelayed(hideControlsRunnable, 2000)
    }

    private fun hideControls() {
        binding.controlsOverlay.root.visibility = View.GONE
        binding.controlsOverlay.root.removeCallbacks(hideControlsRunnable)
        // Reapplying the immersive flags here covers system bars that reappeared while the overlay
        // was up.
        if (isFullscreen) hideSystemUI()
    }

    /**
     * Called every time the overlay is shown or a control is used, so the title, play icon and
     * sliders reflect the current state.
     */
    private fun updateControlValues() {
        // Update Title
        currentPlayingChannel?.let {
            binding.controlsOverlay.tvFullscreenTitle.text = it.name
        }
        
        // Update Play/Pause State
        if (player?.isPlaying == true) {
            binding.controlsOverlay.btnPlayPause.setImageResource(R.drawable.ic_pause_circle)
        } else {
            binding.controlsOverlay.btnPlayPause.setImageResource(R.drawable.ic_play_circle)
        }
        
        // Update Volume/Brightness (skip on TV devices - no physical screen control)
        if (!isTvDevice()) {
            // The sliders are refilled from the current music-stream volume and window brightness
            // each time, so changes made through hardware keys show up.
            val audioManager = getSystemService(AUDIO_SERVICE) as android.media.AudioManager
            val currentVol = audioManager.getStreamVolume(android.media.AudioManager.STREAM_MUSIC)
            val maxVol = audioManager.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC)
            
            binding.controlsOverlay.seekVolume.max = maxVol
            binding.controlsOverlay.seekVolume.progress = currentVol
            
            // Brightness logic
            val layoutParams = window.attributes
            // A negative screenBrightness means the window follows the system setting; that case
            // is shown as 50 on the slider, while a set value of 0.7 shows as 70.
            val brightness = if (layoutParams.screenBrightness < 0) 0.5f else layoutParams.screenBrightness // Fallback if system controlled
            binding.controlsOverlay.seekBrightness.max = 100
            binding.controlsOverlay.seekBrightness.progress = (brightness * 100).toInt()
        } else {
            // Hide volume and brightness controls on TV (use external TV/receiver controls)
            binding.controlsOverlay.layoutVolume.visibility = View.GONE
            binding.controlsOverlay.layoutBrightness.visibility = View.GONE
        }
    }

    private fun setupControlsListeners() {
        binding.controlsOverlay.btnBackFullscreen.setOnClickListener {
            exitFullscreen()
        }
        
        binding.controlsOverlay.btnPlayPause.setOnClickListener {
             if (player?.isPlaying == true) player?.pause() else player?.play()
             updateControlValues()
             showControls() // Reset timeout
        }
        
        // Next and previous step one position through the adapter's current list, wrapping at both
        // ends.
        binding.controlsOverlay.btnNext.setOnClickListener {
             switchChannel(1)
             showControls()
        }
        
        binding.controlsOverlay.btnPrev.setOnClickListener {
             switchChannel(-1)
             showControls()
        }

        binding.controlsOverlay.btnAspectRatio.setOnClickListener {
            toggleAspectRatio()
            showControls()
        }

        binding.controlsOverlay.seekVolume.setOnSeekBarChangeListener(object : android.widget.SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: android.widget.SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    val audioManager = getSystemService(AUDIO_SERVICE) as android.media.AudioManager
                    // Flags of 0 mean no system volume panel appears alongside the overlay slider.
                    audioManager.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, progress, 0)
                }
            }
            override fun onStartTrackingTouch(seekBar: android.widget.SeekBar?) { 
                binding.controlsOverlay.root.removeCallbacks(hideControlsRunnable) // Don't hide while dragging
            }
            override fun onStopTrackingTouch(seekBar: android.widget.SeekBar?) { showControls() }
        })

        binding.controlsOverlay.seekBrightness.setOnSeekBarChangeListener(object : android.widget.SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: android.widget.SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    val layoutParams = window.attributes
                    // Progress 0 to 100 maps to 0.0 to 1.0, so 40 gives 0.4; reassigning
                    // window.attributes is what applies the change to the window.
                    layoutParams.screenBrightness = progress / 100f
                    window.attributes = layoutParams
                }
            }
            override fun onStartTrackingTouch(seekBar: android.widget.SeekBar?) { 
                binding.controlsOverlay.root.removeCallbacks(hideControlsRunnable)
            }
            override fun onStopTrackingTouch(seekBar: android.widget.SeekBar?) { showControls() }
        })
    }

    private fun switchChannel(direction: Int) {
        val channels = channelAdapter.currentList
        // With nothing playing there is no position to step from, so the call does nothing.
        val current = currentPlayingChannel ?: return
        val currentIndex = channels.indexOfFirst { it.id == current.id }
        
        // If the playing channel is not in the current list, for example after a search or
        // category change filtered it out, stepping does nothing. A found index also means the
        // list is non-empty, so the modulo never divides by zero.
        if (currentIndex != -1) {
             // Adding channels.size keeps the left operand non-negative, because Kotlin's % keeps
             // the sign of the dividend. With 10 channels, index 0 and direction -1 gives (0 - 1 +
             // 10) % 10 = 9, and index 9 with +1 gives (9 + 1 + 10) % 10 = 0, so the list wraps
             // both ways.
             val newIndex = (currentIndex + direction + channels.size) % channels.size
             val nextChannel = channels[newIndex]
             ParentalHelper.verifyAndRun(this, viewModel.getCategoryNameForId(nextChannel.category)) {
                 playChannel(nextChannel)
             }
        }
    }

    private fun toggleAspectRatio() {
        // Cycles FIT, FILL, ZOOM, then back to FIT; any other mode restarts at FIT. Since
        // fullscreen opens in FILL, the first press there gives ZOOM.
        currentResizeMode = when (currentResizeMode) {
            AspectRatioFrameLayout.RESIZE_MODE_FIT -> AspectRatioFrameLayout.RESIZE_MODE_FILL
            AspectRatioFrameLayout.RESIZE_MODE_FILL -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
        }
        binding.playerView.resizeMode = currentResizeMode
        Toast.makeText(this, "Aspect Ratio Changed", Toast.LENGTH_SHORT).show()
    }

    override fun dispatchKeyEvent(event: android.view.KeyEvent): Boolean {
        // Only key-down events are intercepted, and only in fullscreen; the matching key-up
        // events, and all keys outside fullscreen, go through normal dispatch.
        if (isFullscreen && event.action == android.view.KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                android.view.KeyEvent.KEYCODE_DPAD_CENTER, android.view.KeyEvent.KEYCODE_ENTER -> {
                    exitFullscreen()
                    return true
                }
                android.view.KeyEvent.KEYCODE_MEDIA_PLAY, android.view.KeyEvent.KEYCODE_MEDIA_PAUSE, android.view.KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                    if (player?.isPlaying == true) player?.pause() else player?.play()
                    showControls()
                    return true
                }
                // Up and channel-up both step forward (+1) through the list; down and channel-down
                // step backward.
                android.view.KeyEvent.KEYCODE_DPAD_UP, android.view.KeyEvent.KEYCODE_CHANNEL_UP -> {
                    switchChannel(1)
                    showControls()
                    return true
                }
                android.view.KeyEvent.KEYCODE_DPAD_DOWN, android.view.KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                    switchChannel(-1)
                    showControls()
                    return true
                }
                // Left and right are consumed and only bring up the overlay, so they never reach
                // the normal focus search.
                android.view.KeyEvent.KEYCODE_DPAD_LEFT, android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    showControls()
                    return true
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * In fullscreen, back only leaves fullscreen; otherwise the activity closes as usual.
     */
    override fun onBackPressed() {
        if (isFullscreen) {
            exitFullscreen()
        } else {
            super.onBackPressed()
        }
    }

    override fun onStop() {
        super.onStop()
        // The player is released only when the activity is finishing; otherwise it is paused, so
        // onResume can continue the same item without preparing it again.
        if (this.isFinishing) {
            player?.release()
            player = null
        } else {
            // Pause while not visible
            player?.pause()
        }
    }
    
    override fun onResume() {
        super.onResume()
        // Resume playback if player exists
        if (currentPlayingChannel != null && player != null) {
            // Scrolling here puts focus back on the playing channel's row on returning to the
            // screen.
            player?.play()
            scrollToCurrentChannel()
        }
    }
    
    private fun scrollToCurrentChannel() {
        val currentChannel = currentPlayingChannel ?: return
        val channels = channelAdapter.currentList
        val index = channels.indexOfFirst { it.id == currentChannel.id }
        if (index >= 0) {
             // Use LinearLayoutManager to center it
             val layoutManager = binding.rvChannels.layoutManager as? LinearLayoutManager
             // Offset to put item near the middle: half the list height minus an approximate item size
             val offset = (binding.rvChannels.height / 2) - (50)

             // An 800 px tall list gives 400 - 50 = 350 px from the top. Before the list is laid
             // out its height is 0, which gives an offset of -50.
             layoutManager?.scrollToPositionWithOffset(index, offset)

             // Enforce focus on the item
             binding.rvChannels.postDelayed({
                 // After 100 ms the row is expected at its new position; if no holder exists for
                 // it yet, findViewHolderForAdapterPosition returns null and focus stays where it
                 // was.
                 val holder = binding.rvChannels.findViewHolderForAdapterPosition(index)
                 holder?.itemView?.requestFocus()
             }, 100)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also releases the player when onStop did not; setting it to null after the first release
        // makes any later call through ?. do nothing.
        player?.release()
        player = null
    }

    companion object {
        private const val TAG = "LiveTVActivity"
    }

    private fun isTvDevice(): Boolean {
        // True only when the system reports television UI mode; this decides whether the volume
        // and brightness sliders are offered.
        val uiModeManager = getSystemService(Context.UI_MODE_SERVICE) as android.app.UiModeManager
        return uiModeManager.currentModeType == android.content.res.Configuration.UI_MODE_TYPE_TELEVISION
    }
    private fun updateResolution(width: Int, height: Int) {
        // A width or height of 0, as passed by playChannel before a new stream reports its size,
        // shows a dash; otherwise the label reads, for example, 1920x1080.
        val qualityInfo = if (width > 0 && height > 0) "${width}x${height}" else "—"
        binding.controlsOverlay.tvResolution.text = qualityInfo
    }
}
