/*
 * Robolectric tests drive MainActivity and check its header, cards, buttons, dialogs and playlist
 * refresh against a stubbed Xtream portal. Each test seeds the database through dao, launches the
 * screen with AppTest's helpers, then reads views, toasts, dialogs and the intents it starts.
 * Playlists come from loadedXtreamPlaylist, which already holds content, or from syncedPlaylist,
 * which is marked synced and carries its expiry so that opening Main sends no request.
 * contentCounts and channels read the content tables with raw SQL, so a test can compare rows
 * before and after a sync or a refresh. deliveringEveryPost swaps the architecture-components task
 * executor so that each status value posted during a refresh reaches the dialog on its own; it
 * must wrap the whole refresh, and it restores the default delegate when the refresh ends.
 */
package com.test.fastplayer.start

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.DefaultTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.lifecycle.ViewModelProvider
import com.test.fastplayer.AppTest
import com.test.fastplayer.R
import com.test.fastplayer.data.model.Playlist
import com.test.fastplayer.data.model.PlaylistType
import com.test.fastplayer.license.LicensePreferences
import com.test.fastplayer.ui.live.LiveTVActivity
import com.test.fastplayer.ui.main.MainActivity
import com.test.fastplayer.ui.main.MainViewModel
import com.test.fastplayer.ui.movies.MoviesActivity
import com.test.fastplayer.ui.series.SeriesActivity
import com.test.fastplayer.ui.settings.SettingsActivity
import com.test.fastplayer.ui.splash.SplashActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** The main menu: header, cards, buttons, info and exit dialogs, refresh with progress. */
class MainMenuTest : AppTest() {

    @Test
    fun m1_mainScreenWithActivePlaylist() {
        // A playlist that holds its content, marked not synced and without its expiry.
        val loaded = loadedXtreamPlaylist()
        // Counts are taken before MainActivity starts, so the sync that the screen runs on opening
        // can be checked to leave the same number of rows in each table.
        val counts = contentCounts(loaded.id)
        // Each triple is (id, name, streamUrl); the stream URL is what is expected to survive the
        // reload, since the row id may change.
        val favourite = channels(loaded.id).first { it.second == "News 24" }
        dao {
            channelDao().updateFavoriteStatus(favourite.first, true)
            // Both cleared fields are the ones the later waits see filled in again by the screen.
            playlistDao().updatePlaylist(loaded.copy(expiryDate = null, isSynced = false))
        }
        // The clock shows only minutes, so it is checked against the time taken before and after
        // launch; if launch crosses a minute, such as "Monday, 09:59" before and "Monday, 10:00"
        // after, either text passes.
        val day = SimpleDateFormat("EEEE, HH:mm", Locale.getDefault())
        val before = day.format(Date())
        val main = launch(MainActivity::class.java).get()
        assertTrue(main.text(R.id.tvDateTime) in setOf(before, day.format(Date())))

        // The portal's expiry is fetched, stored and shown.
        waitUntil("the playlist expiry") { main.findViewById<View>(R.id.tvPlaylistExpiry).visibility == View.VISIBLE }
        // DEMO_EXPIRY is in seconds, so it is multiplied by 1000 to give Date its milliseconds.
        assertEquals(app.getString(R.string.playlist_expiry, SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
            .format(Date(DEMO_EXPIRY * 1000))), main.text(R.id.tvPlaylistExpiry))

        // The not-synced playlist is synced once: its content loaded again in place of the old, favourite kept.
        waitUntil("the sync") { dao { playlistDao().getPlaylistById(loaded.id) }!!.isSynced }
        // The stored row must hold the portal's expiry, not only show it on screen.
        assertEquals(DEMO_EXPIRY, dao { playlistDao().getPlaylistById(loaded.id) }!!.expiryDate)
        // Equal counts per table show that the reload replaced the old rows rather than adding to
        // them.
        assertEquals(counts, contentCounts(loaded.id))
        // Favourites are compared by stream URL, the one value a re-inserted channel keeps.
        assertEquals(listOf(favourite.third), dao { channelDao().getFavoriteStreamUrls(loaded.id) })
    }

    @Test
    fun m2_openLiveMoviesSeries() {
        val controller = launch(MainActivity::class.java)
        val main = controller.get()
        val cards = listOf(R.id.cardLive, R.id.cardMovies, R.id.cardSeries)

        // No active playlist: every card asks for one and opens nothing.
        for (card in cards) {
            // The reset makes latestToast read this card's toast and not one left by the previous
            // card.
            ShadowToast.reset()
            click(main.findViewById(card))
            assertEquals(app.getString(R.string.add_playlist_first), latestToast())
            // A null result means the click started no activity.
            assertNull(nextStarted())
        }

        // The playlist is inserted after launch, so pausing and resuming makes the activity look
        // it up again, and the visible expiry line shows it was found.
        syncedPlaylist()
        controller.pause().resume()
        waitUntil("the active playlist") { main.findViewById<View>(R.id.tvPlaylistExpiry).visibility == View.VISIBLE }
        // Cards are clicked in order and each started intent is consumed right away, so the list
        // lines up with the cards.
        val opened = cards.map { click(main.findViewById(it)); nextStarted()?.component?.className }
        assertEquals(listOf(LiveTVActivity::class.java.name, MoviesActivity::class.java.name,
            SeriesActivity::class.java.name), opened)
    }

    @Test
    fun m3_settings() {
        val main = launch(MainActivity::class.java).get()
        click(main.findViewById(R.id.btnSettings))
        assertEquals(SettingsActivity::class.java.name, nextStarted()?.component?.className)
    }

    @Test
    fun m4_restart() {
        val main = launch(MainActivity::class.java).get()
        click(main.findViewById(R.id.btnRefresh))
        val intent = nextStarted()!!
        assertEquals(SplashActivity::class.java.name, intent.component?.className)
        // Masking with both flags checks that each one is set while ignoring any other flags on
        // the intent.
        val cleared = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        assertEquals(cleared, intent.flags and cleared)
        // The restart both opens SplashActivity in a cleared task and closes this screen.
        assertTrue(main.isFinishing)
    }

    @Test
    fun m5_infoDialog() {
        // The device id shown in the dialog comes from this value, so it must be stored before
        // launch.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f2a9c7e31b04d68")
        val controller = launch(MainActivity::class.java)
        val main = controller.get()
        val licence = LicensePreferences(app)
        // info opens the dialog, reads device id, account state, licence expiry and playlist
        // expiry in that order, then closes it and checks that it closed, so each call reads a new
        // dialog.
        fun info(): List<String> {
            click(main.findViewById(R.id.btnInfo))
            val dialog = latestDialog()!!
            val texts = listOf(R.id.tvInfoDeviceId, R.id.tvInfoAccountState, R.id.tvInfoExpireDate,
                R.id.tvInfoPlaylistExpiry).map { dialog.findViewById<TextView>(it).text.toString() }
            click(dialog.findViewById(R.id.btnClose))
            assertFalse(dialog.isShowing)
            return texts
        }
        // expirationAt is written as UTC text without a zone, so a formatter set to UTC produces
        // it.
        val utc = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        // 86_400_000 ms is one day, so inDays(10) is ten days from now.
        fun inDays(days: Long) = Date(System.currentTimeMillis() + days * 86_400_000L)

        // Nothing cached, no playlist.
        assertEquals(listOf("5520-9274-3110", "Inactive", "Unlimited", "N/A"), info())

        syncedPlaylist()
        controller.pause().resume()
        waitUntil("the active playlist") { main.findViewById<View>(R.id.tvPlaylistExpiry).visibility == View.VISIBLE }
        // The dialog shows the playlist expiry as dd/MM/yyyy, unlike the dd.MM.yyyy on the main
        // screen.
        val playlistExpiry = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date(DEMO_EXPIRY * 1000))

        licence.cachedLicenseStatus = "trial_active"
        licence.expirationAt = utc.format(inDays(10))
        // The trial end is expected as a local date, so the UTC text is parsed and formatted again
        // in the default zone; near midnight the local date can differ from the UTC date.
        val trialEnd = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(utc.parse(licence.expirationAt!!)!!)
        assertEquals(listOf("5520-9274-3110", "Active", "Trial: $trialEnd", playlistExpiry), info())

        licence.cachedLicenseStatus = "licensed"
        licence.expirationAt = utc.format(inDays(400))
        // subList(1, 3) keeps only the account state and licence expiry, the two values the
        // licence changes; a licensed status 400 days out is expected as "Unlimited", not as a
        // date.
        assertEquals(listOf("Active", "Unlimited"), info().subList(1, 3))

        licence.cachedLicenseStatus = "expired"
        licence.expirationAt = "not a date"
        // An expired status with an unparseable expiry is expected to show as inactive with no
        // date.
        assertEquals(listOf("Inactive", "N/A"), info().subList(1, 3))
    }

    @Test
    fun m6_exitConfirmation() {
        val main = launch(MainActivity::class.java).get()

        click(main.findViewById(R.id.btnExit))
        val first = latestDialog()!!
        // No keeps the activity running and only closes the dialog.
        click(first.findViewById(R.id.btnNo))
        assertFalse(first.isShowing)
        assertFalse(main.isFinishing)

        // onBackPressed is deprecated on newer APIs; it is called directly to show that Back also
        // asks for confirmation.
        @Suppress("DEPRECATION")
        main.onBackPressed()
        // idle runs pending main-looper work so the confirmation dialog is up before latestDialog
        // reads it.
        idle()
        click(latestDialog()!!.findViewById(R.id.btnYes))
        assertTrue(main.isFinishing)
    }

    @Test
    fun m7_refreshWithProgress() {
        val playlist = loadedXtreamPlaylist()
        val favourite = channels(playlist.id).first { it.second == "News 24" }
        dao { channelDao().updateFavoriteStatus(favourite.first, true) }

        val main = launch(MainActivity::class.java).get()
        waitUntil("the active playlist") { main.findViewById<View>(R.id.tvPlaylistExpiry).visibility == View.VISIBLE }
        val stages = mutableListOf<String>()
        // Everything that reads the progress runs inside deliveringEveryPost, so no status value
        // is replaced by a later one before the dialog shows it.
        deliveringEveryPost {
            ViewModelProvider(main)[MainViewModel::class.java].refreshPlaylist()
            // The dialog is read right after the call, so it must be up by then; its first text is
            // recorded before the watcher is attached.
            val status = latestDialog()!!.findViewById<TextView>(R.id.tvSyncStatus)
            stages += status.text.toString()
            status.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    // A text equal to the last one recorded is skipped, so each stage appears
                    // once.
                    if (stages.last() != s.toString()) stages += s.toString()
                }
            })
            waitUntil("the refresh") { latestToast() == "Sync complete!" }
        }

        // The three stages must appear in this order, and the dialog must be gone once the refresh
        // has finished.
        assertEquals(listOf("Fetching Live TV...", "Fetching Movies...", "Fetching Series..."), stages)
        assertNull(latestDialog())
        // The channels were fetched again as new rows; the favourite followed its stream URL.
        val refetched = channels(playlist.id).first { it.second == "News 24" }
        // A new id shows that the channels were inserted again; the favourite now sits on the new
        // row with the same stream URL.
        assertNotEquals(favourite.first, refetched.first)
        assertEquals(listOf(refetched.third), dao { channelDao().getFavoriteStreamUrls(playlist.id) })

        // The portal now refuses the login: the refresh fails and the playlist keeps its content.
        val counts = contentCounts(playlist.id)
        val viewModel = ViewModelProvider(main)[MainViewModel::class.java]
        // A wrong password makes the portal refuse the login on the next refresh.
        dao { playlistDao().updatePlaylist(playlistDao().getPlaylistById(playlist.id)!!.copy(password = "wrong")) }
        // The view model keeps its own copy of the active playlist, so it is reloaded and awaited
        // first; otherwise the refresh would log in with the old password.
        viewModel.loadActivePlaylist()
        waitUntil("the changed password") { viewModel.activePlaylist.value?.password == "wrong" }
        viewModel.refreshPlaylist()
        waitUntil("the failed refresh") { latestToast()?.startsWith("Refresh failed") == true }
        // A failed refresh leaves the content and the favourite as they were.
        assertEquals(counts, contentCounts(playlist.id))
        assertEquals(listOf(refetched.third), dao { channelDao().getFavoriteStreamUrls(playlist.id) })
    }

    /** The portal's first account, active, its expiry known and marked synced: opening Main makes no request. */
    private fun syncedPlaylist() = dao {
        // isSynced and expiryDate are both set, so the screen has nothing to fetch when it opens.
        playlistDao().insertPlaylist(Playlist(name = "Stub Portal", type = PlaylistType.XTREAM,
            portalUrl = stubs.xtream.baseUrl, username = "demo", password = "demo123",
            expiryDate = DEMO_EXPIRY, isActive = true, isSynced = true))
    }

    /** The playlist's rows in each content table. */
    private fun contentCounts(playlistId: Long): List<Int> =
        listOf("channels", "categories", "movies", "series").map { table ->
            db.openHelper.readableDatabase.query("SELECT COUNT(*) FROM $table WHERE playlistId = ?", arrayOf<Any>(playlistId))
                .use { it.moveToFirst(); it.getInt(0) }
        }

    /** (id, name, streamUrl) of the playlist's channels. */
    private fun channels(playlistId: Long): List<Triple<Long, String, String>> =
        db.openHelper.readableDatabase.query("SELECT id, name, streamUrl FROM channels WHERE playlistId = ?",
            arrayOf<Any>(playlistId)).use { c ->
            generateSequence { if (c.moveToNext()) Triple(c.getLong(0), c.getString(1), c.getString(2)) else null }.toList()
        }

    /**
     * LiveData.postValue keeps only the latest value until the main looper runs; here each post from a
     * background thread waits until the main looper has delivered it, so observers see every state.
     */
    private fun deliveringEveryPost(block: () -> Unit) {
        // The default executor still does disk work and main-thread checks; only postToMainThread
        // is changed.
        val base = DefaultTaskExecutor()
        val main = Handler(Looper.getMainLooper())
        ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
            override fun executeOnDiskIO(runnable: Runnable) = base.executeOnDiskIO(runnable)
            override fun isMainThread() = base.isMainThread
            override fun postToMainThread(runnable: Runnable) {
                // A post from the main thread is passed on unchanged, since blocking there would
                // wait on the very looper that has to run the post.
                if (isMainThread) return base.postToMainThread(runnable)
                val delivered = CountDownLatch(1)
                // The background poster waits until the main looper has run the value; after 10 s
                // it goes on anyway, so a stalled looper cannot hang the test.
                main.post { runnable.run(); delivered.countDown() }
                delivered.await(10, TimeUnit.SECONDS)
            }
        })
        try {
            block()
        } finally {
            // setDelegate(null) restores the default executor even when block throws, so later
            // tests get normal LiveData.
            ArchTaskExecutor.getInstance().setDelegate(null)
        }
    }

    /**
     * Reads a TextView's current text as a String.
     */
    private fun android.app.Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private companion object {
        /** exp_date of the portal's demo account (stubs/catalogue.json). */
        const val DEMO_EXPIRY = 2_000_000_000L
    }
}
