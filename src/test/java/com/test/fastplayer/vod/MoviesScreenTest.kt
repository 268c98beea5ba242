/*
 * Robolectric tests cover the movies screen, movie detail with resume, and the category list that
 * the movies and series screens share. Lists are read through rows, which lays out a RecyclerView
 * and joins the chosen TextViews of each laid-out row, and are driven through clickRow, which
 * clicks the first row whose name or title matches. Movies and watch history are read and written
 * through the DAOs of the active playlist. openDetail follows the intent that a grid click starts
 * into a launched MovieDetailActivity. Reading the private savedWatchHistory field lets a test
 * wait until the detail screen has loaded a stored position before it presses Play.
 */
package com.test.fastplayer.vod

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.test.fastplayer.AppTest
import com.test.fastplayer.R
import com.test.fastplayer.data.model.Category
import com.test.fastplayer.data.model.CategoryType
import com.test.fastplayer.data.model.Movie
import com.test.fastplayer.data.model.Series
import com.test.fastplayer.data.model.WatchHistory
import com.test.fastplayer.ui.movies.MoviesActivity
import com.test.fastplayer.ui.movies.detail.MovieDetailActivity
import com.test.fastplayer.ui.player.PlayerActivity
import com.test.fastplayer.ui.series.SeriesActivity
import com.test.fastplayer.util.FavoritesStore
import com.test.fastplayer.util.HiddenCategoryStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.android.controller.ActivityController

class MoviesScreenTest : AppTest() {

    /** Texts of the given views in each laid-out row of [rv], joined by ":". */
    private fun rows(rv: RecyclerView, vararg ids: Int): List<String> {
        // Layout binds the adapter's rows to child views; only laid-out children are counted, so
        // rows outside the list's bounds are not read.
        layOut(rv.rootView)
        return (0 until rv.childCount).map { i ->
            ids.joinToString(":") { rv.getChildAt(i).findViewById<TextView>(it).text }
        }
    }

    /**
     * Each category row reads as name:count, for example "Action:2".
     */
    private fun categories(a: Activity) = rows(a.findViewById(R.id.rvCategories), R.id.tvCategoryName, R.id.tvChannelCount)

    private fun grid(a: Activity) = rows(a.findViewById(R.id.rvMovies), R.id.tvTitle)

    private fun clickRow(rv: RecyclerView, text: String) {
        layOut(rv.rootView)
        // Rows match on either tvCategoryName or tvTitle, so one helper serves both lists; first
        // throws if no laid-out row matches, which fails the test.
        click((0 until rv.childCount).map { rv.getChildAt(it) }.first { v ->
            listOf(R.id.tvCategoryName, R.id.tvTitle).any { v.findViewById<TextView>(it)?.text == text }
        })
    }

    private fun moviesScreen(): ActivityController<MoviesActivity> {
        val screen = launch(MoviesActivity::class.java)
        // The screen is ready only once the grid shows at least one movie.
        waitUntil("movies grid") { grid(screen.get()).isNotEmpty() }
        return screen
    }

    private fun movie(name: String): Movie = dao {
        // The limit of 100 is above the number of movies these tests create, and the first movie
        // with a matching name is returned.
        movieDao().getMoviesLimited(playlistDao().getActivePlaylist()!!.id, 100).first { it.name == name }
    }

    private fun history(m: Movie, position: Long, duration: Long) = dao {
        // Positions and durations are in milliseconds; resumeRule_boundaries calls this again for
        // each case with a new position, and the detail screen then waits for that position.
        watchHistoryDao().insertOrUpdate(WatchHistory("movie", m.id, m.playlistId, m.name, null, m.streamUrl,
            position, duration, null, null, null, null))
    }

    /** The movie's detail screen, opened by clicking it in the movies grid. */
    private fun openDetail(screen: MoviesActivity, name: String): ActivityController<MovieDetailActivity> {
        clickRow(screen.findViewById(R.id.rvMovies), name)
        // The grid click starts the detail screen, and its intent is launched here so the detail
        // screen gets the extras the grid passed.
        val intent = awaitStarted("movie detail")
        assertEquals(MovieDetailActivity::class.java.name, intent.component?.className)
        return launch(MovieDetailActivity::class.java, intent)
    }

    private fun waitForHistory(detail: MovieDetailActivity, position: Long) {
        // savedWatchHistory is private, so it is read by reflection; waiting for the expected
        // position keeps Play from being pressed before the history has loaded.
        val field = MovieDetailActivity::class.java.getDeclaredField("savedWatchHistory").apply { isAccessible = true }
        waitUntil("saved position read") { (field.get(detail) as WatchHistory?)?.position == position }
    }

    @Test
    fun v1_moviesScreen() {
        loadedXtreamPlaylist()
        val screen = moviesScreen()
        // The fixed rows come first, then the content categories, each with its count.
        assertEquals(listOf("All Movies:4", "Favorites:0", "Action:2", "Comedy:1", "Drama:1"), categories(screen.get()))
        assertEquals(listOf("Steel Horizon", "Night Courier", "The Wrong Wedding", "Quiet Harbour"), grid(screen.get()))

        history(movie("Quiet Harbour"), 60_000, 5_400_000)
        // Pausing and resuming makes the screen reload the history, and "Last Watched" appears
        // second with one movie.
        screen.pause().resume()
        waitUntil("Last Watched row") { categories(screen.get()).getOrNull(1) == "Last Watched:1" }
        clickRow(screen.get().findViewById(R.id.rvCategories), "Last Watched")
        waitUntil("last watched grid") { grid(screen.get()) == listOf("Quiet Harbour") }
    }

    @Test
    fun v2_movieCategoryAndSearch() {
        loadedXtreamPlaylist()
        val a = moviesScreen().get()
        clickRow(a.findViewById(R.id.rvCategories), "Comedy")
        waitUntil("Comedy grid") { grid(a) == listOf("The Wrong Wedding") }

        // The query of an earlier pick that ends last does not replace the later pick's movies.
        val late = heldQueries { clickRow(a.findViewById(R.id.rvCategories), "Drama") }
        clickRow(a.findViewById(R.id.rvCategories), "Action")
        waitUntil("Action grid") { grid(a) == listOf("Steel Horizon", "Night Courier") }
        release(late)
        assertEquals(listOf("Steel Horizon", "Night Courier"), grid(a))

        clickRow(a.findViewById(R.id.rvCategories), "All Movies")
        waitUntil("all movies again") { grid(a).size == 4 }
        // Searching for "HARBOUR" finds "Quiet Harbour", so the match ignores case.
        a.findViewById<EditText>(R.id.etSearch).setText("HARBOUR")
        waitUntil("search result") { grid(a) == listOf("Quiet Harbour") }
    }

    @Test
    fun v3_movieDetail() {
        loadedXtreamPlaylist()
        val detail = openDetail(moviesScreen().get(), "Steel Horizon").get()
        assertEquals("Steel Horizon", detail.findViewById<TextView>(R.id.tvTitle).text)
        // The rating comes from the grid's row and shows at once, unlike the cast.
        assertEquals("7.4", detail.findViewById<TextView>(R.id.tvRating).text)
        // The grid's rows carry no cast: it comes from get_vod_info.
        waitUntil("cast fetched") { detail.findViewById<TextView>(R.id.tvCast).text == "Ana Ruiz, Tom Becker" }
        assertEquals("Lena Hart", detail.findViewById<TextView>(R.id.tvDirector).text)
        // The labels are checked visible as well as their texts, since they appear only once the
        // details have arrived.
        assertEquals(listOf("Cast", "Director"), listOf(R.id.tvCastLabel, R.id.tvDirectorLabel).map {
            detail.findViewById<TextView>(it).run { assertEquals(View.VISIBLE, visibility); text.toString() }
        })
    }

    @Test
    fun v4_favouriteMovie() {
        loadedXtreamPlaylist()
        val screen = moviesScreen()
        val detail = openDetail(screen.get(), "Night Courier").get()
        // A first press adds the movie: the toast, the label and the stored id set all change
        // together.
        click(detail.findViewById(R.id.btnFavorite))
        assertEquals("Added to Favorites", latestToast())
        assertEquals("Favorited", detail.findViewById<TextView>(R.id.tvFavoriteText).text)
        assertEquals(setOf(movie("Night Courier").id), FavoritesStore.getMovieFavorites(app))

        // Pausing and resuming refreshes the Favorites count on the still-running movies screen.
        screen.pause().resume()
        waitUntil("Favorites count") { "Favorites:1" in categories(screen.get()) }
        clickRow(screen.get().findViewById(R.id.rvCategories), "Favorites")
        waitUntil("favourites grid") { grid(screen.get()) == listOf("Night Courier") }

        // A second press on the same detail screen removes the movie and empties the stored set.
        click(detail.findViewById(R.id.btnFavorite))
        assertEquals("Removed from Favorites", latestToast())
        assertEquals(emptySet<Long>(), FavoritesStore.getMovieFavorites(app))
    }

    @Test
    fun v5_playMovieWithResume() {
        loadedXtreamPlaylist()
        val quiet = movie("Quiet Harbour")
        // 2_700_000 ms out of 5_400_000 is 45:00 and 50%, the text the dialog must show.
        history(quiet, 2_700_000, 5_400_000)
        val detail = openDetail(moviesScreen().get(), "Quiet Harbour").get()
        waitForHistory(detail, 2_700_000)

        click(detail.findViewById(R.id.btnPlay))
        val dialog = latestDialog()!!
        assertEquals("Resume from 45:00 (50%)?", dialog.findViewById<TextView>(R.id.tvResumeInfo).text)
        click(dialog.findViewById(R.id.btnResume))
        val intent = awaitStarted("player")
        assertEquals(PlayerActivity::class.java.name, intent.component?.className)
        assertEquals(quiet.streamUrl, intent.getStringExtra("STREAM_URL"))
        // Resume passes the stored position, and the content id identifies the movie.
        assertEquals(2_700_000L, intent.getLongExtra("START_POSITION", -1))
        assertEquals(quiet.id, intent.getLongExtra("CONTENT_ID", -1))
    }

    /** Resume is offered only for 10 s < position < duration - 30 s, with a known duration. */
    @Test
    fun resumeRule_boundaries() {
        loadedXtreamPlaylist()
        val m = movie("Steel Horizon")
        val controller = openDetail(moviesScreen().get(), m.name)
        val detail = controller.get()
        // 6_000_000 ms is the duration used by the first four cases.
        val duration = 6_000_000L
        // Each case gives position, duration and whether resume is offered: 10_000 is on the lower
        // limit and refused, while 10_001 is offered; 5_970_000, which is the duration minus 30 s,
        // is refused, while 5_969_999 is offered; a zero duration is always refused.
        val cases = listOf(
            Triple(10_000L, duration, false), Triple(10_001L, duration, true),
            Triple(duration - 30_000, duration, false), Triple(duration - 30_001, duration, true),
            Triple(60_000L, 0L, false)
        )
        for ((position, length, offered) in cases) {
            history(m, position, length)
            // Pausing and resuming makes the detail screen reload the history just written.
            controller.pause().resume()
            waitForHistory(detail, position)
            click(detail.findViewById(R.id.btnPlay))
            val dialog = latestDialog()
            assertEquals("resume offered at $position/$length", offered, dialog != null)
            // Start over is pressed when the dialog appears, so both branches must start at
            // position 0.
            dialog?.let { click(it.findViewById(R.id.btnStartOver)) }
            assertEquals(0L, awaitStarted().getLongExtra("START_POSITION", -1))
        }
    }

    /**
     * Category lists of both screens: all = every counted row, hidden ones too; empty and hidden
     * categories left out; of same-named categories the first with content gives the row; a
     * category without id is keyed by its name.
     */
    @Test
    fun categoryRules_countsHiddenDuplicates() {
        // Six categories for each type: three named Action, one empty, one hidden and one without
        // an id, which is keyed by its name.
        val pid = xtreamPlaylist().id
        dao {
            for (type in listOf(CategoryType.VOD, CategoryType.SERIES)) {
                categoryDao().insertCategories(listOf("10" to "Action", "11" to "Action", "12" to "Action",
                    "13" to "Empty", "14" to "Secret", null to "Docs").map { (id, name) -> Category(0, pid, id, name, type) })
            }
            // The category keys of eight rows: 11 once, 12 twice, 14 three times, Docs once by
            // name, and 99, which matches no category; the All row counts all eight.
            val rows = listOf("11", "12", "12", "14", "14", "14", "Docs", "99")
            movieDao().insertMovies(rows.mapIndexed { i, c -> Movie(playlistId = pid, streamId = "$i", name = "M$i", streamUrl = "u$i", categoryId = c) })
            seriesDao().insertSeries(rows.mapIndexed { i, c -> Series(playlistId = pid, seriesId = "$i", name = "S$i", categoryId = c) })
        }
        HiddenCategoryStore.setHiddenVodCategories(app, setOf("Secret"))
        HiddenCategoryStore.setHiddenSeriesCategories(app, setOf("Secret"))

        val movies = moviesScreen().get()
        // 10 has no rows, so 11 is the first Action with content and gives "Action:1", and 12's
        // two rows are not added to it; Empty and the hidden Secret are left out, and Docs counts
        // its one row.
        assertEquals(listOf("All Movies:8", "Favorites:0", "Action:1", "Docs:1"), categories(movies))
        clickRow(movies.findViewById(R.id.rvCategories), "Docs")
        // M6 is the row at index 6, the only one keyed "Docs".
        waitUntil("Docs movies") { grid(movies) == listOf("M6") }

        val series = launch(SeriesActivity::class.java).get()
        // The series screen applies the same rules to the same keys, so its rows match the movies'
        // rows.
        waitUntil("series grid") { rows(series.findViewById(R.id.rvSeries), R.id.tvTitle).isNotEmpty() }
        assertEquals(listOf("All Series:8", "Favorites:0", "Action:1", "Docs:1"),
            rows(series.findViewById(R.id.rvCategories), R.id.tvCategoryName, R.id.tvChannelCount))
    }
}
