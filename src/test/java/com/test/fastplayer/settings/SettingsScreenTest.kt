/*
 * Drives SettingsActivity through its dialogs and checks each setting three ways: the toast shown,
 * the value written to its SharedPreferences file, and its effect on another screen that reads it.
 * The helpers lay out a RecyclerView before reading its children and find rows by their visible
 * text. They wait for a dialog to appear once its button is clicked. withPlayer starts
 * PlayerActivity with a movie URL from the stub portal and tears it down in finally, so a failed
 * check does not leave a player running into the next test.
 */
package com.test.fastplayer.settings

import android.app.Activity
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.PlayerView
import androidx.media3.ui.SubtitleView
import androidx.recyclerview.widget.RecyclerView
import com.test.fastplayer.AppTest
import com.test.fastplayer.R
import com.test.fastplayer.data.model.WatchHistory
import com.test.fastplayer.ui.main.MainActivity
import com.test.fastplayer.ui.movies.MoviesActivity
import com.test.fastplayer.ui.player.PlayerActivity
import com.test.fastplayer.ui.settings.SettingsActivity
import com.test.fastplayer.util.HiddenCategoryStore
import java.io.File
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SettingsScreenTest : AppTest() {

    private fun settings(): SettingsActivity = launch(SettingsActivity::class.java).get()

    private fun prefs(file: String) = app.getSharedPreferences(file, Context.MODE_PRIVATE)

    /** The laid-out rows of [rv]. */
    private fun rows(rv: RecyclerView): List<View> {
        // A RecyclerView has no child views until it is laid out; layout starts at the root so the
        // list gets its real size, and only rows that fit become children.
        layOut(rv.rootView)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun rowTexts(rv: RecyclerView, id: Int) = rows(rv).map { it.findViewById<TextView>(id).text.toString() }

    /**
     * The text is compared with ==, so a row matches only if its text is exactly this string;
     * first throws when no row matches.
     */
    private fun clickRow(rv: RecyclerView, id: Int, text: String) =
        click(rows(rv).first { it.findViewById<TextView>(id).text == text })

    private fun openDialog(a: Activity, button: Int): Dialog {
        click(a.findViewById(button))
        // The dialog appears after the click has been handled, so the test waits before reading
        // it.
        waitUntil("dialog") { latestDialog() != null }
        return latestDialog()!!
    }

    /** Fills the parental dialog's three fields, presses Yes and returns the toast. */
    private fun enterPins(d: Dialog, current: String, new: String, confirm: String): String? {
        d.findViewById<EditText>(R.id.etCurrentPin).setText(current)
        d.findViewById<EditText>(R.id.etNewPin).setText(new)
        d.findViewById<EditText>(R.id.etConfirmPin).setText(confirm)
        // Validation runs when Yes is pressed; on failure the dialog stays open and can be filled
        // again, as pinChecks_order does.
        click(d.findViewById(R.id.btnYes))
        return latestToast()
    }

    /** Starts the player from [a] as the app does, runs [check] on it, then closes it (player released). */
    private fun withPlayer(a: Activity, check: (PlayerActivity) -> Unit) {
        // start fires the intent the way the app does; awaitStarted captures that intent, so the
        // activity is launched with the same extras.
        PlayerActivity.start(a, "${stubs.xtream.baseUrl}/movie/demo/demo123/1001.mp4", "Steel Horizon")
        val controller = launch(PlayerActivity::class.java, awaitStarted("player"))
        try {
            check(controller.get())
        } finally {
            controller.pause().stop().destroy()
        }
    }

    /**
     * While no PIN has been saved, 0000 is accepted as the current PIN; once 1234 is saved, 0000
     * is refused and the stored PIN stays unchanged.
     */
    @Test
    fun g1_parentalPin() {
        val a = settings()
        val d = openDialog(a, R.id.btnParentalControl)
        assertEquals(listOf("Current PIN", "Enter a 4-digit PIN", "Confirm PIN"),
            listOf(R.id.etCurrentPin, R.id.etNewPin, R.id.etConfirmPin).map { d.findViewById<EditText>(it).hint.toString() })
        assertEquals("Parental PIN saved", enterPins(d, "0000", "1234", "1234"))
        assertEquals("1234", prefs("parental_prefs").getString("parental_password", null))
        // A successful save closes the dialog.
        assertFalse(d.isShowing)

        // The saved PIN is now the current one.
        val again = openDialog(a, R.id.btnParentalControl)
        assertEquals("The current PIN is incorrect", enterPins(again, "0000", "5678", "5678"))
        assertEquals("1234", prefs("parental_prefs").getString("parental_password", null))
    }

    /** Only the first failing check is reported: current PIN, 4 digits, digits only, match. */
    @Test
    fun pinChecks_order() {
        val d = openDialog(settings(), R.id.btnParentalControl)
        // Each call breaks the remaining rules but fixes one more than the call before, so each
        // toast proves the order of the checks: current PIN first, then length ("12a" has three
        // characters), then digits only ("12a4"), then the match.
        assertEquals("The current PIN is incorrect", enterPins(d, "9999", "12a", "x"))
        assertEquals("Enter a 4-digit PIN", enterPins(d, "0000", "12a", "x"))
        assertEquals("The PIN may contain digits only", enterPins(d, "0000", "12a4", "9999"))
        assertEquals("The PINs do not match", enterPins(d, "0000", "1234", "1243"))
        assertTrue(d.isShowing)
        // Nothing is stored while any check fails.
        assertNull(prefs("parental_prefs").getString("parental_password", null))
    }

    @Test
    fun g2_changeLanguage() {
        // Picking a language may change the JVM default locale, so the old default is restored in
        // finally to keep later tests unaffected.
        val before = Locale.getDefault()
        try {
            val a = settings()
            val d = openDialog(a, R.id.btnChangeLanguage)
            clickRow(d.findViewById(R.id.rvLanguages), R.id.tvLanguageName, "Deutsch")
            assertEquals("de", prefs("language_prefs").getString("language_code", null))
            // Settings finishes itself and restarts the main screen with FLAG_ACTIVITY_CLEAR_TASK,
            // so no activity from the old task survives in the previous language.
            assertTrue(a.isFinishing)
            val intent = awaitStarted("main screen")
            assertEquals(MainActivity::class.java.name, intent.component?.className)
            assertTrue(intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)

            // Launching the captured intent shows that the saved code is applied when MainActivity
            // starts.
            val main = launch(MainActivity::class.java, intent).get()
            assertEquals("de", main.resources.configuration.locales[0].language)
        } finally {
            Locale.setDefault(before)
        }
    }

    @Test
    fun g3_hideVodCategories() {
        // Loads the Xtream playlist so the dialog has VOD categories to list.
        loadedXtreamPlaylist()
        val d = openDialog(settings(), R.id.btnHideVodCategories)
        assertEquals("Hide VOD Categories", d.findViewById<TextView>(R.id.tvDialogTitle).text)
        val rv = d.findViewById<RecyclerView>(R.id.rvCategories)
        assertEquals(listOf("Action", "Comedy", "Drama"), rowTexts(rv, R.id.tvCategoryName))
        clickRow(rv, R.id.tvCategoryName, "Comedy")
        // Comedy is row index 1 in the order asserted above; clicking the row text ticks its
        // checkbox.
        assertTrue(rows(rv)[1].findViewById<CheckBox>(R.id.cbCategory).isChecked)
        click(d.findViewById(R.id.btnSave))
        assertEquals("Categories updated", latestToast())
        // The choice is stored only when Save is pressed, and it is read back through
        // HiddenCategoryStore.
        assertEquals(setOf("Comedy"), HiddenCategoryStore.getHiddenVodCategories(app))

        val movies = launch(MoviesActivity::class.java).get()
        waitUntil("movies grid") { rows(movies.findViewById(R.id.rvMovies)).isNotEmpty() }
        // The hidden category disappears from the movie screen, while All Movies and Favorites
        // stay ahead of the remaining categories.
        assertEquals(listOf("All Movies", "Favorites", "Action", "Drama"),
            rowTexts(movies.findViewById(R.id.rvCategories), R.id.tvCategoryName))
    }

    @Test
    fun g4_liveStreamFormat() {
        val a = settings()
        // The format dialog reuses the language list's layout, hence rvLanguages and
        // tvLanguageName.
        val rv = openDialog(a, R.id.btnLiveStreamFormat).findViewById<RecyclerView>(R.id.rvLanguages)
        assertEquals(listOf("Default", "MPEGTS (.ts)", "HLS (.m3u8)"), rowTexts(rv, R.id.tvLanguageName))
        clickRow(rv, R.id.tvLanguageName, "HLS (.m3u8)")
        assertEquals("m3u8", prefs("stream_format_prefs").getString("live_stream_format", null))

        // Picking again overwrites the stored value; the prefs hold short codes such as ts and
        // m3u8, not the labels.
        val again = openDialog(a, R.id.btnLiveStreamFormat).findViewById<RecyclerView>(R.id.rvLanguages)
        clickRow(again, R.id.tvLanguageName, "MPEGTS (.ts)")
        assertEquals("ts", prefs("stream_format_prefs").getString("live_stream_format", null))
    }

    @Test
    fun g5_clearCache() {
        // A file in cacheDir and a watch history row are the two things Clear Cache is expected to
        // wipe.
        val file = File(app.cacheDir, "poster.bin").apply { writeText("x") }
        dao { watchHistoryDao().insertOrUpdate(WatchHistory("movie", 1, 1, "M", null, "u", 60_000, 600_000, null, null, null, null)) }
        click(settings().findViewById(R.id.btnClearCache))
        // Clearing finishes some time after the click, so the test waits for the toast before
        // checking the file and the table.
        waitUntil("cache cleared toast") { latestToast() == "Cache cleared" }
        assertFalse(file.exists())
        assertEquals(emptyList<WatchHistory>(), dao { watchHistoryDao().getRecentByTypeSync("movie", 10) })
    }

    @Test
    fun g6_subtitleStyle() {
        val a = settings()
        val d = openDialog(a, R.id.btnSubtitleSettings)
        // Picks a size, a colour and a background, then saves; the prefs hold the option names,
        // not colours or numbers.
        for (id in listOf(R.id.btnSizeLarge, R.id.btnColorYellow, R.id.btnBgBlack, R.id.btnSave)) click(d.findViewById(id))
        assertEquals("Subtitle settings saved", latestToast())
        val saved = prefs("subtitle_prefs")
        assertEquals(listOf("large", "yellow", "black"),
            listOf("subtitle_size", "subtitle_color", "subtitle_background").map { saved.getString(it, null) })

        withPlayer(a) { p ->
            val subtitles = p.findViewById<PlayerView>(R.id.playerView).subtitleView!!
            // The style and the text size are read from the SubtitleView's non-public fields by
            // reflection, so a rename of those fields in media3 breaks this test.
            fun field(name: String) = SubtitleView::class.java.getDeclaredField(name).apply { isAccessible = true }.get(subtitles)
            val style = field("style") as CaptionStyleCompat
            assertEquals(Color.YELLOW, style.foregroundColor)
            assertEquals(Color.BLACK, style.backgroundColor)
            // 0.0533 is SubtitleView's default fractional text size; large is expected to scale it
            // by 1.5, within a small float tolerance.
            assertEquals(0.0533f * 1.5f, field("defaultTextSize") as Float, 1e-6f)
        }
    }

    @Test
    fun g7_uiMode() {
        val a = settings()
        // Each entry pairs the list position to click with the mode to be stored and the expected
        // visibility of the player's volume and brightness bars: hidden for tv, shown for mobile.
        for ((index, mode, bars) in listOf(Triple(1, "tv", View.GONE), Triple(2, "mobile", View.VISIBLE))) {
            val d = openDialog(a, R.id.btnUiMode) as AlertDialog
            // The AlertDialog list has no child rows until its window is laid out.
            layOut(d.window!!.decorView)
            // The index serves as the clicked row, its position and its id.
            d.listView.performItemClick(d.listView.getChildAt(index), index, index.toLong())
            idle()
            assertEquals(mode, prefs("ui_mode_prefs").getString("ui_mode", null))
            assertFalse(d.isShowing)

            withPlayer(a) { p ->
                assertEquals(bars, p.findViewById<View>(R.id.layoutVolume).visibility)
                assertEquals(bars, p.findViewById<View>(R.id.layoutBrightness).visibility)
            }
        }
    }

    @Test
    fun g8_updateNow() {
        // The only effect checked is a toast repeating the button's label.
        click(settings().findViewById(R.id.btnUpdateNow))
        assertEquals("Update Now", latestToast())
    }

    @Test
    fun t2_copyDeviceIdInSettings() {
        val a = settings()
        // Whatever the id is, the clipboard must hold exactly the text shown on screen.
        val shown = a.findViewById<TextView>(R.id.tvDeviceId).text.toString()
        click(a.findViewById(R.id.btnCopyDeviceId))
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(shown, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("Device ID copied", latestToast())
    }
}
