/*
 * Plays one channel of a stored playlist full screen with ExoPlayer, and lets the user zap through
 * the rest of that playlist with buttons or remote keys. onCreate hides the system bars, builds
 * the player with its track selector, buffer and renderer settings, then watches the playlist's
 * channels in the database and starts the launch channel once. Every channel start goes through
 * playChannel, which records currentChannel so that the error retry and the list index lookup both
 * follow it. Next, previous and key zapping share currentChannelIndex and allChannels. The
 * subtitle and audio dialogs read the player's current tracks and write their choice back through
 * the track selector.
 */
package com.test.fastplayer.ui.player

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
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
import com.test.fastplayer.data.model.Channel
import com.test.fastplayer.databinding.ActivityFullscreenPlayerBinding
import com.test.fastplayer.ui.BaseActivity
import com.test.fastplayer.ui.settings.SettingsActivity
import com.test.fastplayer.util.DeviceUtils
import com.test.fastplayer.util.SubtitlePreferences
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

class FullscreenPlayerActivity : BaseActivity() {
    private lateinit var binding: ActivityFullscreenPlayerBinding
    private var player: ExoPlayer? = null
    private lateinit var trackSelector: DefaultTrackSelector
    private var currentChannel: Channel? = null
    /**
     * Replaced with each list the database observer emits, so next and previous always step
     * through the latest list.
     */
    private var allChannels = listOf<Channel>()
    /**
     * Can be -1 when the current channel is not in the latest list. Next then moves to 0 and
     * previous to the last entry.
     */
    private var currentChannelIndex = 0
    /**
     * Used only for the first channel played, then set back to 0 so zapping starts each channel
     * from its beginning.
     */
    private var startPositionMs: Long = 0

    companion object {
        private const val EXTRA_CHANNEL_ID = "channel_id"
        private const val EXTRA_PLAYLIST_ID = "playlist_id"
        private const val EXTRA_START_POSITION = "start_position"

        /**
         * Passes ids and a start offset as extras. loadChannel treats a missing id as -1 and
         * closes the activity.
         */
        fun start(
            context: Context,
            channelId: Long,
            playlistId: Long,
            startPositionMs: Long = 0
        ) {
            val intent = Intent(context, FullscreenPlayerActivity::class.java).apply {
                putExtra(EXTRA_CHANNEL_ID, channelId)
                putExtra(EXTRA_PLAYLIST_ID, playlistId)
                putExtra(EXTRA_START_POSITION, startPositionMs)
            }
            context.startActivity(intent)
        }
    }

    private val isTv: Boolean by lazy { DeviceUtils.isTvMode(this) }
    private lateinit var windowInsetsController: WindowInsetsControllerCompat
    /**
     * Index into cycleAspectRatio's four cases. 1 matches the FILL mode set in initializePlayer,
     * so the first press moves on to 2, Zoom.
     */
    private var currentAspectRatio = 1 // Default to FILL
    /**
     * Index into volumeSteps. 0 means full volume, so the first press of the volume button gives
     * 0.6.
     */
    private var volumeStepIndex = 0
    private val volumeSteps = floatArrayOf(1f, 0.6f, 0f)
    /**
     * Counts error retries for the current stream. It is reset when playback reaches READY and
     * whenever playChannel starts a channel.
     */
    private var retryCount = 0
    private val maxRetries = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFullscreenPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Read before loadChannel, which hands it to the first playChannel call only.
        startPositionMs = intent.getLongExtra(EXTRA_START_POSITION, 0)

        // initializePlayer must come before loadChannel, because playChannel drives the player and
        // the view's controller.
        setupFullscreen()
        initializePlayer()
        loadChannel()
    }

    private fun setupFullscreen() {
        // Content draws edge to edge. The hidden bars come back for a moment only when the user
        // swipes.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        
        // Keep screen on
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun initializePlayer() {
        // Create track selector allowing mixed audio adaptiveness
        trackSelector = DefaultTrackSelector(this).apply {
            // The mixed adaptiveness flags let adaptive selection switch between audio tracks that
            // differ in decoder support, codec, channel count or sample rate. The preferred MIME
            // list ranks AAC first, then AC-3, then E-AC-3.
            setParameters(
                buildUponParameters()
                    .setAllowAudioMixedDecoderSupportAdaptiveness(true)
                    .setAllowAudioMixedMimeTypeAdaptiveness(true)
                    .setAllowAudioMixedChannelCountAdaptiveness(true)
                    .setAllowAudioMixedSampleRateAdaptiveness(true)
                    .setRendererDisabled(1, false) // Ensure renderer 1 is enabled
                    .setPreferredAudioMimeTypes(
                        MimeTypes.AUDIO_AAC,
                        MimeTypes.AUDIO_AC3,
                        MimeTypes.AUDIO_E_AC3
                    )
            )
        }

        // Custom buffer durations
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                15000, // Min buffer
                50000, // Max buffer  
                2500, // Playback start
                5000  // Playback after rebuffer
            )
            .build()

        // Prefer extension renderers and allow decoder fallback
        val renderersFactory = DefaultRenderersFactory(this)
            .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
            .setEnableDecoderFallback(true)

        // Built with the same trackSelector instance, so later setParameters calls on it in
        // applyTrackSelection change this player's selection.
        player = ExoPlayer.Builder(this)
            .setTrackSelector(trackSelector)
            .setLoadControl(loadControl)
            .setRenderersFactory(renderersFactory)
            .build()

        player?.apply {
            // Remove audio channel count and bitrate limits
            trackSelectionParameters = trackSelectionParameters
                ?.buildUpon()
                ?.setMaxAudioChannelCount(Int.MAX_VALUE)
                ?.setMaxAudioBitrate(Int.MAX_VALUE)
                ?.build()
                ?: return

            // Pause when audio becomes noisy
            setHandleAudioBecomingNoisy(true)

            // Set AudioAttributes for media playback
            setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                    .setUsage(C.USAGE_MEDIA)
                    .build(),
                true // Handle audio focus
            )
        }

        // The view's controller, subtitles and video surface all bind to this player.
        binding.playerView.player = player
        
        // Fill the entire screen
        binding.playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
        

        // Apply saved subtitle preferences
        binding.playerView.subtitleView?.apply {
            setStyle(SubtitlePreferences.getCaptionStyle(this@FullscreenPlayerActivity))
            val scale = SubtitlePreferences.getFontSizeScale(this@FullscreenPlayerActivity)
            // The text height is the default fraction scaled by the saved factor. A scale of 1.5
            // gives text 1.5 times the default height.
            setFractionalTextSize(scale * SubtitleView.DEFAULT_TEXT_SIZE_FRACTION)
        }

        // Show controller by default
        binding.playerView.useController = true
        // The controller hides itself after 2 seconds without interaction.
        binding.playerView.controllerShowTimeoutMs = 2000
        binding.playerView.controllerHideOnTouch = true

        // Player listener
        player?.addListener(object : Player.Listener {
            // The spinner shows only while buffering. IDLE, READY and ENDED all hide it.
            override fun onPlaybackStateChanged(playbackState: Int) {
                binding.progressBar.visibility = if (playbackState == Player.STATE_BUFFERING) View.VISIBLE else View.GONE
                
                // Reset retry count on successful playback
                if (playbackState == Player.STATE_READY) {
                    retryCount = 0
                    // Show controls when playback starts
                    binding.playerView.showController()
                }
            }

            // A failing stream is retried up to maxRetries times, each 500 ms after the error. If
            // it never reaches READY, errors 1 to 3 each schedule a retry and error 4 shows the
            // toast. Because READY resets the counter, a stream that plays and fails again gets
            // three fresh retries.
            override fun onPlayerError(error: PlaybackException) {
                Log.e("FullscreenPlayer", "Playback error: ${error.message}", error)
                
                // Retry logic
                if (retryCount < maxRetries) {
                    retryCount++
                    Log.d("FullscreenPlayer", "Retrying playback (attempt $retryCount/$maxRetries)")
                    
                    // The delayed task replays whatever currentChannel is when it runs. If the
                    // user zapped during the 500 ms, the new channel is restarted. The task gives
                    // no start position, so the stream restarts from its default position.
                    binding.playerView.postDelayed({
                        currentChannel?.let { channel ->
                            // Stop player first
                            player?.stop()
                            player?.clearMediaItems()

                            // Re-prepare
                            val retryUrl = applyStreamFormat(channel.streamUrl)
                            val mediaItem = MediaItem.fromUri(retryUrl)
                            player?.apply {
                                setMediaItem(mediaItem)
                                prepare()
                                play()
                            }
                        }
                    }, 500)
                } else {
                    Toast.makeText(
                        this@FullscreenPlayerActivity,
                        "Error playing stream: ${error.message}",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        })

        // Setup custom controls
        setupCustomControls()
    }

    /**
     * The buttons live in the controller layout and are looked up 200 ms later. Any id not found
     * gets no listener, because every lookup uses a null-safe call.
     */
    private fun setupCustomControls() {
        // Wait for the layout to be inflated/attached
        binding.playerView.postDelayed({
            // Back button
            binding.playerView.findViewById<ImageButton>(R.id.exo_back)?.setOnClickListener {
                finish()
            }

            // Aspect ratio button
            binding.playerView.findViewById<ImageButton>(R.id.exo_aspect_ratio)?.setOnClickListener {
                cycleAspectRatio()
            }

            // Brightness button
            binding.playerView.findViewById<ImageButton>(R.id.exo_brightness)?.setOnClickListener {
                adjustBrightness()
            }

            // Previous channel
            binding.playerView.findViewById<ImageButton>(R.id.btnPrev)?.setOnClickListener {
                playPreviousChannel()
            }

            // Next channel
            binding.playerView.findViewById<ImageButton>(R.id.btnNext)?.setOnClickListener {
                playNextChannel()
            }

            // Volume button - cycle through 100% -> 60% -> 0% -> 100%
            binding.playerView.findViewById<ImageButton>(R.id.exo_volume)?.setOnClickListener {
                cycleVolume(it as ImageButton)
            }

            // Subtitle button
            binding.playerView.findViewById<ImageButton>(R.id.exo_subtitle)?.setOnClickListener {
                showTrackDialog(C.TRACK_TYPE_TEXT, "Subtitles")
            }

            // Audio button
            binding.playerView.findViewById<ImageButton>(R.id.exo_audio)?.setOnClickListener {
                showTrackDialog(C.TRACK_TYPE_AUDIO, "Audio")
            }
        }, 200)
    }

    /**
     * Keeps later list updates from restarting playback or jumping back to the launch channel.
     */
    private var initialChannelLoaded = false

    /**
     * Both ids must be present, and -1 marks a missing extra. The channel list is observed for the
     * activity's lifecycle, so updates stop when it is destroyed.
     */
    private fun loadChannel() {
        val channelId = intent.getLongExtra(EXTRA_CHANNEL_ID, -1)
        val playlistId = intent.getLongExtra(EXTRA_PLAYLIST_ID, -1)

        if (channelId == -1L || playlistId == -1L) {
            finish()
            return
        }

        lifecycleScope.launch {
            val database = AppDatabase.getDatabase(applicationContext)
            database.channelDao().getChannelsByPlaylist(playlistId).observe(this@FullscreenPlayerActivity) { channels ->
                allChannels = channels
                // On each list emission the index is looked up from the channel now playing, or the
                // launch channel before one plays. It is -1 when that id is not in the list.
                currentChannelIndex = channels.indexOfFirst { it.id == (currentChannel?.id ?: channelId) }
                
                // Only start the channel the first time, not on every list update
                if (!initialChannelLoaded && currentChannelIndex >= 0) {
                    initialChannelLoaded = true
                    // The saved offset applies to this first channel only.
                    playChannel(channels[currentChannelIndex], startPositionMs)
                    startPositionMs = 0
                }
            }
        }
    }

    /**
     * currentChannel is set before preparing the stream, so the retry handler and the index lookup
     * in loadChannel follow this channel. The name label is updated only if the controller view is
     * already found.
     */
    private fun playChannel(channel: Channel, startPosition: Long = 0) {
        currentChannel = channel
        retryCount = 0
        
        // Update channel name in controller
        binding.playerView.findViewById<TextView>(R.id.exo_channel_name)?.text = channel.name

        // Start immediately without delay
        try {
            // The try only catches exceptions thrown while building and queuing the item. Stream
            // failures arrive later through onPlayerError.
            val finalUrl = applyStreamFormat(channel.streamUrl)
            val mediaItem = MediaItem.fromUri(finalUrl)
            player?.apply {
                // Replaces any current item and seeks to startPosition, in milliseconds, once
                // prepared.
                setMediaItem(mediaItem, startPosition)
                prepare()
                play()
            }
        } catch (e: Exception) {
            // Log error but don't block UI
            Log.e("FullscreenPlayer", "Error playing channel", e)
        }
    }

    /**
     * Reads the format setting on every call, so a change in settings takes effect at the next
     * channel start or retry. A null stored value falls back to the default.
     */
    private fun applyStreamFormat(url: String): String {
        val prefs = getSharedPreferences(SettingsActivity.STREAM_FORMAT_PREFS, MODE_PRIVATE)
        val format = prefs.getString(SettingsActivity.STREAM_FORMAT_KEY, SettingsActivity.FORMAT_DEFAULT)
            ?: SettingsActivity.FORMAT_DEFAULT
        
        return when {
            format == SettingsActivity.FORMAT_M3U8 && url.endsWith(".ts") -> url.dropLast(3) + ".m3u8"
            format == SettingsActivity.FORMAT_TS && url.endsWith(".ts") -> url
            else -> url
        }
    }

    private fun playNextChannel() {
        if (allChannels.isEmpty()) return
        // The index wraps: with 5 channels, index 4 goes to 0.
        currentChannelIndex = (currentChannelIndex + 1) % allChannels.size
        playChannel(allChannels[currentChannelIndex])
    }

    private fun playPreviousChannel() {
        if (allChannels.isEmpty()) return
        // With 5 channels, index 0 wraps to 4.
        currentChannelIndex = if (currentChannelIndex - 1 < 0) allChannels.size - 1 else currentChannelIndex - 1
        playChannel(allChannels[currentChannelIndex])
    }

    private fun cycleAspectRatio() {
        // Starting from 1, presses go 2 (Zoom), 3, 0 (Fit), then back to 1 (Fill).
        currentAspectRatio = (currentAspectRatio + 1) % 4

        when (currentAspectRatio) {
            0 -> binding.playerView.resizeMode =
                AspectRatioFrameLayout.RESIZE_MODE_FIT       // Keep ratio, add bars
            1 -> binding.playerView.resizeMode =
                AspectRatioFrameLayout.RESIZE_MODE_FILL      // Fill screen
            2 -> binding.playerView.resizeMode =
                AspectRatioFrameLayout.RESIZE_MODE_ZOOM      // Zoom/crop
            3 -> binding.playerView.resizeMode =
                AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH   // Fixed width
        }

        // The labels follow the same index as the resize modes above. Any value other than 0 to 2
        // is labelled "Stretch".
        val ratioName = when (currentAspectRatio) {
            0 -> "Fit"
            1 -> "Fill"
            2 -> "Zoom"
            else -> "Stretch"
        }
        Toast.makeText(this, "Aspect Ratio: $ratioName", Toast.LENGTH_SHORT).show()
    }


    private fun adjustBrightness() {
        try {
            // The base is this window's override once a press has set it, else the system setting;
            // 125 is used only when the setting is absent.
            val currentBrightness = window.attributes.screenBrightness.takeIf { it >= 0f }
                ?.let { (it * 255).roundToInt() } ?: Settings.System.getInt(
                contentResolver,
                Settings.System.SCREEN_BRIGHTNESS,
                125
            )

            // Increase brightness by about 20%, cycle back to lower
            val newBrightness = ((currentBrightness + 50) % 255).coerceAtLeast(25)

            // The new level stays within 25..254. A base of 125 gives 175, 230 gives 280 % 255 =
            // 25, and 210 gives 5, which is raised to 25.
            val layoutParams = window.attributes
            // The fraction from 0 to 1 overrides brightness for this window only. The system
            // brightness setting is not written.
            layoutParams.screenBrightness = newBrightness / 255f
            // Assigning the attributes back is what makes the window apply the new brightness.
            window.attributes = layoutParams

            // Integer division, so 175 shows as 68%.
            Toast.makeText(
                this,
                "Brightness: ${(newBrightness * 100 / 255)}%",
                Toast.LENGTH_SHORT
            ).show()
        } catch (e: Exception) {
            Log.e("FullscreenPlayer", "Error adjusting brightness", e)
        }
    }

    /**
     * Builds one option per track of the requested type, keeping each track's group and track
     * index so applyTrackSelection can find it again. A subtitle list always starts with OFF,
     * whose -1 group index is the marker applyTrackSelection checks.
     */
    private fun showTrackDialog(trackType: Int, title: String) {
        val player = this.player ?: return
        val tracks = player.currentTracks
        
        val trackList = mutableListOf<TrackOption>()

        // Add OFF option for subtitles
        if (trackType == C.TRACK_TYPE_TEXT) {
            // OFF is marked selected when no text track is selected at all.
            val isOff = !tracks.isTypeSelected(trackType)
            trackList.add(TrackOption("OFF", -1, -1, isOff))
        }

        // Collect actual tracks
        for (groupIndex in tracks.groups.indices) {
            val group = tracks.groups[groupIndex]
            if (group.type != trackType) continue

            for (trackIndex in 0 until group.length) {
                val format = group.getTrackFormat(trackIndex)
                val isSelected = group.isTrackSelected(trackIndex)
                val language = format.language
                val name = if (!language.isNullOrEmpty()) {
                    // The language code becomes the first three letters of its display name in the
                    // default locale, uppercased. Under an English locale, "en" gives "ENG".
                    Locale(language).displayLanguage.uppercase().take(3)
                } else {
                    "Track ${trackList.size + 1}"
                }

                trackList.add(TrackOption(name, groupIndex, trackIndex, isSelected))
            }
        }

        // A subtitle list holding only OFF means the stream has no text tracks.
        if (trackList.isEmpty() || (trackType == C.TRACK_TYPE_TEXT && trackList.size == 1)) {
            Toast.makeText(this, if (trackType == C.TRACK_TYPE_AUDIO) "No audio tracks" else "No subtitles", Toast.LENGTH_SHORT).show()
            return
        }

        // Show custom dialog
        showCustomTrackDialog(trackType, trackList)
    }

    /**
     * Picking an option applies it and closes the dialog. Cancelling or the close button leaves
     * the selection unchanged.
     */
    private fun showCustomTrackDialog(trackType: Int, trackList: List<TrackOption>) {
        // Create full-screen translucent dialog
        val dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
        dialog.setContentView(R.layout.dialog_track_selection)
        dialog.setCancelable(true)

        // Set icon based on track type
        val ivTrackIcon = dialog.findViewById<ImageView>(R.id.ivTrackIcon)
        if (trackType == C.TRACK_TYPE_AUDIO) {
            ivTrackIcon.setImageResource(R.drawable.ic_audio)
        } else {
            ivTrackIcon.setImageResource(R.drawable.ic_subtitles)
        }

        // Close button
        dialog.findViewById<ImageButton>(R.id.btnClose).setOnClickListener {
            dialog.dismiss()
        }

        // RecyclerView with track options
        val recyclerView = dialog.findViewById<RecyclerView>(R.id.rvTracks)
        recyclerView.layoutManager = LinearLayoutManager(this)
        
        val adapter = TrackSelectionAdapter(trackList) { selectedTrack ->
            applyTrackSelection(trackType, selectedTrack)
            dialog.dismiss()
        }
        
        recyclerView.adapter = adapter
        
        // Auto-focus first track item or currently selected item
        recyclerView.post {
            val selectedPosition = trackList.indexOfFirst { it.isSelected }
            
            // Scroll to selected item
            if (selectedPosition >= 0) {
                recyclerView.scrollToPosition(selectedPosition)
                
                // Request focus on the selected item
                recyclerView.findViewHolderForAdapterPosition(selectedPosition)?.itemView?.requestFocus()
            } else {
                // If no selection, focus first item
                recyclerView.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
            }
        }

        dialog.show()
    }

    /**
     * OFF disables the whole track type. Any other choice first re-enables the type, then pins the
     * chosen track.
     */
    private fun applyTrackSelection(trackType: Int, track: TrackOption) {
        val player = this.player ?: return
        
        if (track.groupIndex == -1) {
            // OFF option
            trackSelector.setParameters(
                trackSelector.buildUponParameters()
                    .setTrackTypeDisabled(trackType, true)
            )
        } else {
            // Enable track type and set override
            trackSelector.setParameters(
                trackSelector.buildUponParameters()
                    .setTrackTypeDisabled(trackType, false)
            )
            
            // Set the specific track override
            val tracks = player.currentTracks
            // The group index comes from the tracks seen when the dialog was built. If the current
            // tracks have fewer groups, only the re-enable step is applied.
            if (track.groupIndex < tracks.groups.size) {
                val group = tracks.groups[track.groupIndex]
                val override = TrackSelectionOverride(group.mediaTrackGroup, listOf(track.trackIndex))
                
                // An override for a type replaces any earlier override of the same type, so
                // choosing a new audio track drops the previous choice.
                trackSelector.setParameters(
                    trackSelector.buildUponParameters()
                        .setOverrideForType(override)
                )
            }
        }
    }

    /**
     * setVolume scales only this player's output. The device volume is not changed.
     */
    private fun cycleVolume(volumeButton: ImageButton) {
        // Cycle through volume steps: 100% -> 60% -> 0% -> 100%
        volumeStepIndex = (volumeStepIndex + 1) % volumeSteps.size
        val volume = volumeSteps[volumeStepIndex]
        
        player?.setVolume(volume)
        
        // Update icon based on volume level
        val volumeIcon = when {
            // Only the 0 step gets the silent icon. Both 0.6 and full volume use the same speaker
            // icon.
            volume == 0f -> android.R.drawable.ic_lock_silent_mode
            volume == 0.6f -> android.R.drawable.ic_lock_silent_mode_off
            else -> android.R.drawable.ic_lock_silent_mode_off
        }
        volumeButton.setImageResource(volumeIcon)
        
        // Shows 100%, 60% or 0%.
        Toast.makeText(this, "Volume: ${(volume * 100).toInt()}%", Toast.LENGTH_SHORT).show()
    }

    override fun onStop() {
        super.onStop()
        // Playback pauses when the activity leaves the screen. The player is kept until onDestroy.
        player?.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        player?.release()
        // Nulling the field makes a pending retry or a later button press skip the player through
        // its null-safe calls.
        player = null
    }


    /**
     * Up and Down always zap. Left and Right zap only while the controller is not fully visible.
     * Returning true consumes the key so the player view does not handle it as well.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only key-down is handled. The matching key-up still goes to super. While the controls are
        // fully visible, Left and Right go to super too, so they move focus along the control buttons.
        val movesFocus = binding.playerView.isControllerFullyVisible &&
            (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT || event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
        if (event.action == KeyEvent.ACTION_DOWN && !movesFocus) {
            when (event.keyCode) {
                // Channel Up / UP / Right / Next (Next - Zapping)
                KeyEvent.KEYCODE_CHANNEL_UP,
                KeyEvent.KEYCODE_DPAD_UP,
                KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_MEDIA_NEXT -> {
                    playNextChannel()
                    return true
                }

                // Channel Down / DOWN / Left / Previous (Previous - Zapping)
                KeyEvent.KEYCODE_CHANNEL_DOWN,
                KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_LEFT,
                KeyEvent.KEYCODE_MEDIA_PREVIOUS -> {
                    playPreviousChannel()
                    return true
                }

                // Center / Enter
                KeyEvent.KEYCODE_ENTER,
                KeyEvent.KEYCODE_DPAD_CENTER -> {
                    // Exit if controls are not fully visible, otherwise let the controls handle it
                    if (!binding.playerView.isControllerFullyVisible) {
                        // With the controller hidden or only partly shown, Enter or Center closes
                        // the player. When it is fully visible, the key falls through to super for
                        // the focused control.
                        finish()
                        return true
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }
}
