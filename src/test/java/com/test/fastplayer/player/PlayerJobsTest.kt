/*
 * Exercises the player screens: PlayerActivity for movies, episodes and plain URLs, and
 * FullscreenPlayerActivity for live channels. Each is launched with the intent that its static
 * start helper sends from a bare host activity and awaitStarted captures. It checks start
 * position, play, pause and seeking, the audio and subtitle dialogs, saving watch history on stop
 * and reading it back in the Movies, Series and movie detail screens, and channel zapping and
 * controller buttons on the live player. The stream bytes from the stub server are no decodable
 * media, so tests needing tracks or a duration play a WAV file built by silence.
 */
package com.test.fastplayer.player

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.test.fastplayer.AppTest
import com.test.fastplayer.R
import com.test.fastplayer.data.model.Movie
import com.test.fastplayer.data.model.WatchHistory
import com.test.fastplayer.ui.movies.MoviesActivity
import com.test.fastplayer.ui.movies.detail.MovieDetailActivity
import com.test.fastplayer.ui.player.FullscreenPlayerActivity
import com.test.fastplayer.ui.player.PlayerActivity
import com.test.fastplayer.ui.series.SeriesActivity
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class PlayerJobsTest : AppTest() {

    /** The screen the player is started from (the app starts it from its detail and live screens). */
    private fun host(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * The double bang fails if the view has no player yet.
     */
    private fun player(a: Activity): Player = a.findViewById<PlayerView>(R.id.playerView).player!!

    /**
     * Null when no media item is loaded.
     */
    private fun uri(a: Activity) = player(a).currentMediaItem?.localConfiguration?.uri?.toString()

    private fun key(a: Activity, code: Int) {
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        idle()
    }

    /**
     * Searches at most the first 100 movies of the playlist and throws NoSuchElementException if
     * none has that name.
     */
    private fun movie(playlistId: Long, name: String): Movie = dao { movieDao().getMoviesLimited(playlistId, 100).first { it.name == name } }

    /**
     * Raw query through Room's open helper. The result of moveToFirst is not checked, so a missing
     * name fails at getLong rather than returning a value.
     */
    private fun channelId(name: String): Long =
        db.openHelper.readableDatabase.query("SELECT id FROM channels WHERE name = ?", arrayOf(name)).use { it.moveToFirst(); it.getLong(0) }

    /** Rows of a laid-out list, each the text of [text] in it. */
    private fun rows(a: Activity, list: Int, text: Int) = rows(a.window.decorView, list, text)

    /**
     * Lays out root first so the list has children; only attached rows are read.
     */
    private fun rows(root: View, list: Int, text: Int): List<String> {
        layOut(root)
        val rv = root.findViewById<RecyclerView>(list)
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(text).text.toString() }
    }

    private fun clickRow(a: Activity, list: Int, text: Int, value: String) = clickRow(a.window.decorView, list, text, value)

    /**
     * Clicks the first attached row whose text equals value and throws NoSuchElementException if
     * there is none.
     */
    private fun clickRow(root: View, list: Int, text: Int, value: String) {
        layOut(root)
        val rv = root.findViewById<RecyclerView>(list)
        click((0 until rv.childCount).map { rv.getChildAt(it) }.first { it.findViewById<TextView>(text).text == value })
    }

    /**
     * A media file for the jobs that need tracks and a known duration, which the stand-in's stream bytes
     * lack: [seconds] of mu-law WAV silence. No renderer here decodes mu-law, so the position moves
     * only with the looper's clock, not as fast as a sink takes the samples.
     */
    private fun silence(seconds: Int): String {
        // One byte per sample at this rate gives 8000 data bytes a second, so 10 seconds is 80000
        // bytes and a buffer of 80044.
        val rate = 8000
        val data = rate * seconds
        // Header per the WAV layout: the RIFF size 36 + data counts everything after the first 8
        // bytes; the 16-byte fmt chunk gives format 7, 1 channel, the sample rate, a byte rate
        // equal to it, block align 1 and 8 bits; then the data chunk header with its length. With
        // 44 header bytes, for example, 10 seconds gives a RIFF size of 80036.
        val wav = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(7).putShort(1).putInt(rate).putInt(rate).putShort(1).putShort(8)
            .put("data".toByteArray()).putInt(data)
        // Every sample byte is set to 0xFF.
        repeat(data) { wav.put(0xFF.toByte()) }
        // Always the same file name, so each call overwrites the last file; x3 builds it once and
        // plays it for both the movie and the episode.
        val file = File(app.cacheDir, "silence.wav").apply { writeBytes(wav.array()) }
        // A file: URI, so the player reads the cache file directly and the stub server sees no
        // request for it.
        return file.toURI().toString()
    }

    @Test
    fun x1_vodPlayer() {
        val playlist = loadedXtreamPlaylist()
        val movie = movie(playlist.id, "Steel Horizon")
        // The movie starts with a resume position of 90 seconds, which the player applies before
        // any playback.
        PlayerActivity.startMovie(host(), movie.streamUrl, movie.name, movie.id, playlist.id, null, 90_000)
        val screen = launch(PlayerActivity::class.java, awaitStarted("player")).get()
        val player = player(screen)
        assertEquals(movie.streamUrl, uri(screen))
        assertEquals(90_000L, player.currentPosition)
        assertTrue(player.playWhenReady)
        assertEquals("Steel Horizon", screen.findViewById<TextView>(R.id.tvFullscreenTitle).text)
        waitUntil("movie requested") { "/movie/demo/demo123/1001.mp4" in stubs.xtream.streamRequests }
        // The stand-in's bytes are no media: the player retries, then gives up; the controls still act on it.
        waitUntil("retries over") { latestToast()?.startsWith("Cannot play stream") == true }

        // MEDIA_PAUSE clears playWhenReady and the play/pause button sets it again.
        key(screen, KeyEvent.KEYCODE_MEDIA_PAUSE)
        assertFalse(player.playWhenReady)
        click(screen.findViewById(R.id.btnPlayPause))
        assertTrue(player.playWhenReady)
        val at = player.currentPosition
        click(screen.findViewById(R.id.btnForward))
        // Forward adds seekForwardIncrement to the position read just before, and rewind then
        // takes off seekBackIncrement; the assertions expect these exact sums.
        assertEquals(at + player.seekForwardIncrement, player.currentPosition)
        click(screen.findViewById(R.id.btnRewind))
        assertEquals(at + player.seekForwardIncrement - player.seekBackIncrement, player.currentPosition)

        val bar = screen.findViewById<SeekBar>(R.id.seekProgress)
        // max and progress are set directly, and the listener's start and stop callbacks are run
        // by hand. The seek happens on stop and uses progress as milliseconds: 120000 lands at 120
        // seconds.
        bar.max = 600_000
        bar.progress = 120_000
        shadowOf(bar).onSeekBarChangeListener.run { onStartTrackingTouch(bar); onStopTrackingTouch(bar) }
        assertEquals(120_000L, player.currentPosition)
    }

    @Test
    fun x2_trackDialogs() {
        // The stand-in's bytes give no tracks: both buttons say so.
        PlayerActivity.start(host(), "${stubs.xtream.baseUrl}/movie/demo/demo123/1002.mkv", "Night Courier")
        val noMedia = launch(PlayerActivity::class.java, awaitStarted("player")).get()
        waitUntil("retries over") { latestToast()?.startsWith("Cannot play stream") == true }
        // With no tracks the audio button only toasts and opens no dialog.
        click(noMedia.findViewById(R.id.btnAudio))
        assertEquals("No audio tracks", latestToast())
        assertNull(latestDialog())

        // A file with one audio track and no subtitles.
        PlayerActivity.start(host(), silence(10), "Silence")
        val screen = launch(PlayerActivity::class.java, awaitStarted("player")).get()
        val player = player(screen)
        // Polled because tracks are known only once the file has been prepared.
        waitUntil("tracks known") { player.currentTracks.groups.any { it.type == C.TRACK_TYPE_AUDIO } }
        click(screen.findViewById(R.id.btnAudio))
        val dialog = latestDialog()!!
        // The single audio track is labelled "Track 1". Picking it closes the dialog and sets an
        // override for that group that selects track index 0.
        assertEquals(listOf("Track 1"), rows(dialog.window!!.decorView, R.id.rvTracks, R.id.tvTrackName))
        clickRow(dialog.window!!.decorView, R.id.rvTracks, R.id.tvTrackName, "Track 1")
        assertFalse(dialog.isShowing)
        val audio = player.currentTracks.groups.first { it.type == C.TRACK_TYPE_AUDIO }.mediaTrackGroup
        assertEquals(listOf(0), player.trackSelectionParameters.overrides[audio]?.trackIndices)
        // The file has no subtitle track, so the subtitle button only toasts.
        click(screen.findViewById(R.id.btnSubtitle))
        assertEquals("No subtitles", latestToast())
        assertNull(latestDialog())
    }

    @Test
    fun x3_saveWatchPosition() {
        val playlist = loadedXtreamPlaylist()
        val movie = movie(playlist.id, "Steel Horizon")
        val media = silence(60)
        // Starts 20 seconds into the 60-second file.
        PlayerActivity.startMovie(host(), media, movie.name, movie.id, playlist.id, null, 20_000)
        val moviePlayer = launch(PlayerActivity::class.java, awaitStarted("movie player"))
        waitUntil("duration known") { player(moviePlayer.get()).duration > 0 }
        // Pausing and stopping the activity saves the position; the row is written asynchronously,
        // hence the poll below.
        moviePlayer.pause().stop()
        var saved: WatchHistory? = null
        waitUntil("movie position saved") { saved = dao { watchHistoryDao().getByContentId("movie", movie.id) }; saved != null }
        assertEquals(60_000L, saved!!.duration)
        // Playback may have run on for up to a second past the 20-second start before the stop, so
        // any position from 20000 to 21000 is accepted.
        assertTrue("${saved!!.position}", saved!!.position in 20_000L..21_000L)
        assertEquals(playlist.id, saved!!.playlistId)

        val series = dao { seriesDao().getSeriesLimited(playlist.id, 10) }.first()
        // Episode 7002 of season 1, episode 2, with its series id and name, starting 15 seconds
        // in.
        PlayerActivity.startEpisode(host(), media, "Episode 2", 7002, playlist.id, series.id, series.name, 1, 2, null, 15_000)
        val episodePlayer = launch(PlayerActivity::class.java, awaitStarted("episode player"))
        waitUntil("duration known") { player(episodePlayer.get()).duration > 0 }
        episodePlayer.pause().stop()
        // Waiting for seasonNumber 1 rather than for any row makes sure the episode fields were
        // saved.
        waitUntil("episode position saved") { dao { watchHistoryDao().getByContentId("episode", 7002) }?.seasonNumber == 1 }
        val episode = dao { watchHistoryDao().getByContentId("episode", 7002) }!!
        assertEquals(listOf<Any?>(series.id, series.name, 1, 2), listOf(episode.seriesId, episode.seriesName, episode.seasonNumber, episode.episodeNumber))

        // Once watch history exists, both the series and the movie lists show a Last Watched
        // category.
        val seriesScreen = launch(SeriesActivity::class.java).get()
        waitUntil("series Last Watched") { "Last Watched" in rows(seriesScreen, R.id.rvCategories, R.id.tvCategoryName) }
        val movies = launch(MoviesActivity::class.java).get()
        waitUntil("movies Last Watched") { "Last Watched" in rows(movies, R.id.rvCategories, R.id.tvCategoryName) }
        clickRow(movies, R.id.rvCategories, R.id.tvCategoryName, "Last Watched")
        waitUntil("last watched movie") { rows(movies, R.id.rvMovies, R.id.tvTitle) == listOf("Steel Horizon") }
        clickRow(movies, R.id.rvMovies, R.id.tvTitle, "Steel Horizon")
        val detail = launch(MovieDetailActivity::class.java, awaitStarted("movie detail")).get()
        // Reads the private savedWatchHistory field by reflection, so that Play is pressed only
        // after the saved position has been loaded.
        val history = MovieDetailActivity::class.java.getDeclaredField("savedWatchHistory").apply { isAccessible = true }
        waitUntil("saved position read") { history.get(detail) != null }
        click(detail.findViewById(R.id.btnPlay))
        // 20 of 60 seconds gives "00:20" and 33 percent.
        assertEquals("Resume from 00:20 (33%)?", latestDialog()!!.findViewById<TextView>(R.id.tvResumeInfo).text)
    }

    @Test
    fun x4_liveFullscreenPlayer() {
        val playlist = loadedXtreamPlaylist()
        fun url(id: Int) = "${stubs.xtream.baseUrl}/live/demo/demo123/$id.ts"
        // Opens the Late Night channel by its Room id with a start position of 5 seconds.
        FullscreenPlayerActivity.start(host(), channelId("Late Night"), playlist.id, 5_000)
        val controller = launch(FullscreenPlayerActivity::class.java, awaitStarted("fullscreen player"))
        val screen = controller.get()
        waitUntil("channel played") { uri(screen) == url(401) }
        assertEquals(5_000L, player(screen).currentPosition)
        waitUntil("stream requested") { "/live/demo/demo123/401.ts" in stubs.xtream.streamRequests }

        // Late Night, stream 401, is last in the list, so DPAD_UP wraps to the first channel, 101.
        key(screen, KeyEvent.KEYCODE_DPAD_UP)
        assertEquals("wraps to the first channel", url(101), uri(screen))
        // The failed stream leaves the controls shown; Left zaps once they are hidden.
        val playerView = screen.findViewById<PlayerView>(R.id.playerView)
        playerView.hideController()
        // DPAD_LEFT moves back: from 101 it wraps to 401. CHANNEL_DOWN then steps back to 301 and
        // CHANNEL_UP forward to 401 again.
        key(screen, KeyEvent.KEYCODE_DPAD_LEFT)
        assertEquals("wraps to the last channel", url(401), uri(screen))
        key(screen, KeyEvent.KEYCODE_CHANNEL_DOWN)
        assertEquals(url(301), uri(screen))
        key(screen, KeyEvent.KEYCODE_CHANNEL_UP)
        assertEquals(url(401), uri(screen))

        fun button(id: Int) = playerView.findViewById<View>(id)
        // A click listener on exo_back shows that the controller's buttons have been wired, so the
        // clicks below take effect.
        waitUntil("controller buttons set up") { button(R.id.exo_back).hasOnClickListeners() }
        // With the controls shown, Right is left to move focus along their buttons: no zap.
        playerView.showController()
        waitUntil("controls shown") { playerView.isControllerFullyVisible }
        // false means the activity did not consume the key, and the channel stays at 401.
        assertFalse(screen.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)))
        assertEquals(url(401), uri(screen))
        // Next from the last channel wraps to 101, and the controller's title shows its name.
        click(button(R.id.btnNext))
        assertEquals(url(101), uri(screen))
        assertEquals("News 24", playerView.findViewById<TextView>(R.id.exo_channel_name).text)
        click(button(R.id.btnPrev))
        assertEquals(url(401), uri(screen))
        // The first press from the default mode gives ZOOM.
        click(button(R.id.exo_aspect_ratio))
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, playerView.resizeMode)
        // Each press steps on from the brightness the last one set.
        click(button(R.id.exo_brightness))
        assertEquals("Brightness: 68%", latestToast())
        click(button(R.id.exo_brightness))
        assertEquals("Brightness: 88%", latestToast())
        // A press sets the player's volume to 0.6 and toasts the matching percentage.
        click(button(R.id.exo_volume))
        assertEquals(0.6f, player(screen).volume)
        assertTrue(ShadowToast.showedToast("Volume: 60%"))
        // The back button finishes the activity.
        click(button(R.id.exo_back))
        assertTrue(screen.isFinishing)
    }
}
