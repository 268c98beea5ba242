/*
 * Drives LiveTVActivity under Robolectric against the playlist loaded from the stubbed Xtream
 * portal. It checks the category list and its counts, filtering by category and search, playback
 * of a picked channel and the stream-format preference, favourites, the EPG now-and-next panel,
 * fullscreen controls, playback retries and parental PIN gating. Every test but the relaunch in l9
 * starts through openLiveTv, which loads the playlist, runs optional setup, launches the screen
 * and waits for the first channel to play. Helpers read what the screen shows: texts of laid-out
 * RecyclerView rows and the URI of the player's current media item.
 */
package com.test.fastplayer.live

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.test.fastplayer.AppTest
import com.test.fastplayer.R
import com.test.fastplayer.data.model.Category
import com.test.fastplayer.data.model.CategoryType
import com.test.fastplayer.data.model.Channel
import com.test.fastplayer.data.model.Playlist
import com.test.fastplayer.ui.live.LiveTVActivity
import com.test.fastplayer.util.HiddenCategoryStore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class LiveTvJobsTest : AppTest() {

    /**
     * Set only by openLiveTv; being lateinit, any helper that reads it before openLiveTv throws.
     */
    private lateinit var playlist: Playlist
    /**
     * Reassigned in l9 when the screen is finished and launched again.
     */
    private lateinit var screen: LiveTVActivity
    /**
     * Every channel in the order the screen lists them under All Channels, including Cartoon Club
     * from the Kids category.
     */
    private val allChannels = listOf("News 24", "World Report", "Sport HD", "Football Live", "Cartoon Club", "Late Night")

    /** The Live TV screen on the stand-in portal's playlist, once its first channel plays. */
    private fun openLiveTv(setUp: () -> Unit = {}) {
        // The playlist is loaded first so that setUp can write rows keyed by its id.
        playlist = loadedXtreamPlaylist()
        // Runs before launch, so the rows and hidden categories it writes are what the activity
        // reads when it is created.
        setUp()
        screen = launch(LiveTVActivity::class.java).get()
        // The screen plays its first channel by itself on opening; with a PIN-locked first channel
        // this wait never ends, which is why l9 relaunches without this helper.
        waitUntil("first channel played") { playing() != null }
    }

    private fun <T : View> view(id: Int): T = screen.findViewById(id)

    /**
     * Lays out the whole window first so the RecyclerView has children. Only attached child rows
     * are read, and each row's texts are joined with ':', for example "News:2".
     */
    private fun rows(list: Int, vararg textIds: Int): List<String> {
        val rv = view<RecyclerView>(list)
        layOut(screen.window.decorView)
        return (0 until rv.childCount).map { i -> textIds.joinToString(":") { rv.getChildAt(i).findViewById<TextView>(it).text } }
    }

    private fun categories() = rows(R.id.rvCategories, R.id.tvCategoryName, R.id.tvChannelCount)

    private fun channels() = rows(R.id.rvChannels, R.id.tvChannelName)

    /** The channel list as shown, once the adapter's background diff has landed. */
    private fun assertChannels(expected: List<String>) = waitUntil("channels $expected") { channels() == expected }

    /**
     * Returns the first attached row whose category or channel name equals text, and throws
     * NoSuchElementException if none does. The safe call is needed because each row holds only one
     * of the two ids.
     */
    private fun row(list: Int, text: String): View {
        val rv = view<RecyclerView>(list)
        layOut(screen.window.decorView)
        return (0 until rv.childCount).map { rv.getChildAt(it) }.first { v ->
            listOf(R.id.tvCategoryName, R.id.tvChannelName).any { v.findViewById<TextView>(it)?.text == text }
        }
    }

    private fun pickCategory(name: String) = click(row(R.id.rvCategories, name))

    private fun pickChannel(name: String) = click(row(R.id.rvChannels, name))

    /**
     * Null when the view has no player or nothing is loaded; l9 relies on that null while the PIN
     * is pending.
     */
    private fun playing(): String? =
        view<PlayerView>(R.id.playerView).player?.currentMediaItem?.localConfiguration?.uri?.toString()

    /**
     * Scoped to epgScrollView because channel rows use the same tvChannelName id; an unscoped
     * lookup could return a list row.
     */
    private fun channelName() = view<View>(R.id.epgScrollView).findViewById<TextView>(R.id.tvChannelName).text.toString()

    /**
     * Path relative to the portal's base URL; the extension is "ts" unless the live_stream_format
     * preference asks for "m3u8".
     */
    private fun stream(id: Int, ext: String = "ts") = "/live/demo/demo123/$id.$ext"

    /**
     * Only ACTION_DOWN is sent; idle lets the handlers it triggers run before the caller asserts.
     */
    private fun key(code: Int) {
        screen.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        idle()
    }

    /**
     * INVISIBLE and GONE both count as not shown.
     */
    private fun shown(id: Int) = view<View>(id).visibility == View.VISIBLE

    @Test
    fun l1_liveTvScreen() {
        openLiveTv {
            // Category "9" has no channels, and Kids is hidden. The expected list leaves out both,
            // yet All Channels counts 6 while News, Sports and Adult 18+ add up to 5: the sixth is
            // Cartoon Club, which still appears under All Channels.
            dao { categoryDao().insertCategories(listOf(Category(playlistId = playlist.id, categoryId = "9", name = "Empty", type = CategoryType.LIVE))) }
            HiddenCategoryStore.setHiddenLiveCategories(app, setOf("Kids"))
        }
        assertEquals(listOf("All Channels:6", "Favorites:0", "News:2", "Sports:2", "Adult 18+:1"), categories())
        assertChannels(allChannels)
        // With nothing picked, the first channel, stream 101, plays.
        assertEquals(stubs.xtream.baseUrl + stream(101), playing())
        assertEquals("News 24", channelName())
        // Polled because the request reaches the stub server asynchronously.
        waitUntil("stream requested") { stream(101) in stubs.xtream.streamRequests }
    }

    @Test
    fun l2_chooseCategory() {
        openLiveTv()
        pickCategory("Sports")
        assertChannels(listOf("Sport HD", "Football Live"))
        pickCategory("All Channels")
        assertChannels(allChannels)
    }

    @Test
    fun l3_searchChannels() {
        openLiveTv()
        val search = view<EditText>(R.id.etSearch)
        // Matching ignores case and looks for a substring: "sPoRt" matches "Sport HD" but not
        // "Football Live".
        search.setText("sPoRt")
        idle()
        assertChannels(listOf("Sport HD"))
        // The search text stays in force after a category is picked, so the two filters combine:
        // within News, "REPORT" leaves only World Report.
        pickCategory("News")
        search.setText("REPORT")
        idle()
        assertChannels(listOf("World Report"))
        // Clearing the search restores the picked category's channels, not the full list.
        search.setText("")
        idle()
        assertChannels(listOf("News 24", "World Report"))
    }

    @Test
    fun l4_playChannel() {
        openLiveTv()
        pickChannel("Sport HD")
        assertEquals(stubs.xtream.baseUrl + stream(201), playing())
        assertEquals("Sport HD", channelName())
        waitUntil("Sport HD requested") { stream(201) in stubs.xtream.streamRequests }

        // commit writes synchronously, so the next pick already sees the preference and requests
        // stream 202 with the m3u8 extension.
        app.getSharedPreferences("stream_format_prefs", Context.MODE_PRIVATE).edit().putString("live_stream_format", "m3u8").commit()
        pickChannel("Football Live")
        assertEquals(stubs.xtream.baseUrl + stream(202, "m3u8"), playing())
        waitUntil("Football Live requested as HLS") { stream(202, "m3u8") in stubs.xtream.streamRequests }

        // A channel with an empty stream URL shows up in the open list once inserted; picking it
        // only toasts and leaves the playing channel unchanged.
        dao { channelDao().insertChannels(listOf(Channel(playlistId = playlist.id, name = "No URL", streamUrl = "", category = "1"))) }
        waitUntil("channel without URL listed") { "No URL" in channels() }
        pickChannel("No URL")
        assertTrue(ShadowToast.showedToast("Stream URL is empty for this channel"))
        assertEquals("Football Live", channelName())
    }

    @Test
    fun l5_favouriteChannel() {
        openLiveTv()
        // Favourites are stored per playlist as full stream URLs, so World Report is kept as base
        // URL plus stream 102.
        fun favourites() = dao { channelDao().getFavoriteStreamUrls(playlist.id) }
        // A long click toggles the favourite; the same gesture below removes it.
        assertTrue(row(R.id.rvChannels, "World Report").performLongClick())
        assertEquals("Added to Favorites", latestToast())
        waitUntil("favourite stored") { favourites() == listOf(stubs.xtream.baseUrl + stream(102)) }
        waitUntil("Favorites count") { "Favorites:1" in categories() }
        pickCategory("Favorites")
        assertChannels(listOf("World Report"))

        assertTrue(row(R.id.rvChannels, "World Report").performLongClick())
        assertEquals("Removed from Favorites", latestToast())
        waitUntil("favourite removed") { favourites().isEmpty() }
        // Favorites is still the picked category, so removing its only channel empties the list as
        // well as the count.
        waitUntil("Favorites emptied") { "Favorites:0" in categories() && channels().isEmpty() }
    }

    @Test
    fun l6_epgNowAndNext() {
        openLiveTv()
        // The guide is fetched after opening; the wait ends when 42 programme rows (written 6 * 7)
        // are stored for the playlist.
        waitUntil("portal XMLTV stored") { dao { epgDao().getProgrammeCount(playlist.id) } == 6 * 7 }
        val hhmm = SimpleDateFormat("HH:mm", Locale.getDefault())
        // What the screen should show for World Report, read from the stored guide at the given time.
        fun expected(now: Long): Pair<String, String> = dao {
            val current = epgDao().getCurrentProgramme("worldreport.stub", now)!!
            val next = epgDao().getUpcomingProgrammes("worldreport.stub", now, 3)
            "${hhmm.format(Date(current.startTime))} ~ ${hhmm.format(Date(current.endTime))}   ${current.title}" to
                next.joinToString("\n") { "${hhmm.format(Date(it.startTime))}   ${it.title}" }
        }
        fun shownEpg() = view<TextView>(R.id.tvEpgTime).text.toString() to view<TextView>(R.id.tvNextProgram).text.toString()
        val before = expected(System.currentTimeMillis())
        pickChannel("World Report")
        // A half-hour boundary may pass while the screen loads.
        waitUntil("World Report's now and next") { shownEpg() == before || shownEpg() == expected(System.currentTimeMillis()) }
        val shown = shownEpg()
        // Checks the title only against the three names that can be on air, whatever the time.
        assertTrue(listOf("Global Briefing", "Documentary Hour", "Interview Room").any { shown.first.endsWith(it) })
        assertEquals(3, shown.second.lines().size)
        assertTrue(shown(R.id.tvEpgTime) && shown(R.id.tvNextProgram))
    }

    @Test
    fun l7_fullscreenControls() {
        openLiveTv()
        pickCategory("Sports")
        assertChannels(listOf("Sport HD", "Football Live"))
        pickChannel("Sport HD")
        val playerView = view<PlayerView>(R.id.playerView)
        // Clicking the player enters fullscreen: the top bar, category list and EPG panel hide,
        // the control overlay shows and the picture fills the view.
        click(playerView)
        assertFalse(shown(R.id.topBar) || shown(R.id.rvCategories) || shown(R.id.epgScrollView))
        assertTrue(shown(R.id.controlsOverlay))
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, playerView.resizeMode)

        // Zapping stays within the picked Sports category, so with two channels each step either
        // moves to the other channel or wraps. From 202 DPAD_UP wraps forward to 201, and from 201
        // CHANNEL_DOWN wraps back to 202.
        click(view(R.id.btnNext))
        assertEquals(stubs.xtream.baseUrl + stream(202), playing())
        key(KeyEvent.KEYCODE_DPAD_UP)
        assertEquals("wraps to the first channel", stubs.xtream.baseUrl + stream(201), playing())
        key(KeyEvent.KEYCODE_CHANNEL_DOWN)
        assertEquals("wraps to the last channel", stubs.xtream.baseUrl + stream(202), playing())
        click(view(R.id.btnPrev))
        assertEquals(stubs.xtream.baseUrl + stream(201), playing())
        assertEquals("Sport HD", view<TextView>(R.id.tvFullscreenTitle).text.toString())

        // The aspect button cycles FILL, ZOOM, FIT and back to FILL.
        click(view(R.id.btnAspectRatio))
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, playerView.resizeMode)
        click(view(R.id.btnAspectRatio))
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, playerView.resizeMode)
        click(view(R.id.btnAspectRatio))
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, playerView.resizeMode)

        // Back leaves fullscreen instead of finishing the activity, and the resize mode returns to
        // FIT whatever mode fullscreen last used.
        screen.onBackPressed()
        assertTrue(shown(R.id.topBar) && shown(R.id.rvCategories) && shown(R.id.epgScrollView))
        assertFalse(shown(R.id.controlsOverlay))
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, playerView.resizeMode)
        assertFalse(screen.isFinishing)

        // Back in fullscreen, DPAD_CENTER also restores the normal layout.
        click(playerView)
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(shown(R.id.topBar))
    }

    @Test
    fun l8_playbackErrorRetries() {
        openLiveTv()
        // The stream bytes from the stub server cannot be played, so the screen ends with an error
        // toast.
        waitUntil("error toast") { latestToast()?.startsWith("Error playing stream") == true }
        // Exactly three requests, all for stream 101: the retries reuse the same URL and never
        // move on to another channel.
        assertEquals(listOf(stream(101), stream(101), stream(101)), stubs.xtream.streamRequests)
    }

    @Test
    fun l9_parentalPin() {
        // The PIN is saved with commit before launch, so the screen reads it on opening.
        app.getSharedPreferences("parental_prefs", Context.MODE_PRIVATE).edit().putString("parental_password", "4321").commit()
        openLiveTv()
        pickCategory("Adult 18+")
        // Picking the locked category opens a PIN dialog instead of filtering. A wrong PIN toasts,
        // keeps the dialog open and leaves the All Channels list in place.
        val dialog = latestDialog()!!
        val pin = dialog.findViewById<EditText>(R.id.etPin)
        pin.setText("0000")
        click(dialog.findViewById(R.id.btnConfirm))
        assertEquals("Incorrect PIN", latestToast())
        assertTrue(dialog.isShowing)
        assertChannels(allChannels)

        // The right PIN closes the dialog and applies the filter, and no second dialog is opened.
        pin.setText("4321")
        click(dialog.findViewById(R.id.btnConfirm))
        assertFalse(dialog.isShowing)
        assertChannels(listOf("Late Night"))
        assertNull(latestDialog())

        // Its channel is gated too: the channel carries the Xtream category id, not the name.
        pickChannel("Late Night")
        // Until the PIN is given, the channel that was already playing, stream 101, keeps playing.
        val channelDialog = latestDialog()!!
        assertEquals(stubs.xtream.baseUrl + stream(101), playing())
        channelDialog.findViewById<EditText>(R.id.etPin).setText("4321")
        click(channelDialog.findViewById(R.id.btnConfirm))
        assertEquals(stubs.xtream.baseUrl + stream(401), playing())

        // A locked first channel is not played on opening until the PIN is given.
        screen.finish()
        // After this, Late Night in category "4" is the playlist's only channel and so the first
        // one played on opening.
        dao {
            channelDao().deleteChannelsByPlaylist(playlist.id)
            channelDao().insertChannels(listOf(Channel(playlistId = playlist.id, name = "Late Night",
                streamUrl = stubs.xtream.baseUrl + stream(401), category = "4")))
        }
        // Launched directly because openLiveTv would wait for a playback that the lock holds back.
        screen = launch(LiveTVActivity::class.java).get()
        waitUntil("PIN asked for the first channel") { latestDialog() != null }
        assertNull(playing())
        latestDialog()!!.findViewById<EditText>(R.id.etPin).setText("4321")
        click(latestDialog()!!.findViewById(R.id.btnConfirm))
        assertEquals(stubs.xtream.baseUrl + stream(401), playing())
    }
}
