/*
 * Robolectric UI tests of the series browser and series detail screens. Every test first calls
 * loadedXtreamPlaylist. Screens are read through rows(), which turns each attached RecyclerView
 * child into its first known text plus an optional ":count". They are driven through clickRow(),
 * which finds a child by that same text. openDetail() chains the two screens by clicking a series
 * tile, taking the intent the grid started and launching the detail screen from it.
 * heldQueries/release let one pick's query end after a later pick's query, so a test can check
 * that the late result does not replace the newer one.
 */
package com.test.fastplayer.vod

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.test.fastplayer.AppTest
import com.test.fastplayer.R
import com.test.fastplayer.data.model.Episode
import com.test.fastplayer.data.model.WatchHistory
import com.test.fastplayer.ui.player.PlayerActivity
import com.test.fastplayer.ui.series.SeriesActivity
import com.test.fastplayer.ui.series.SeriesDetailActivity
import com.test.fastplayer.util.FavoritesStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.android.controller.ActivityController

class SeriesScreenTest : AppTest() {

    /**
     * rows() checks these in this order and takes the first one a row has; a row with none of them
     * makes firstNotNullOf throw NoSuchElementException.
     */
    private val rowTextIds = listOf(R.id.tvCategoryName, R.id.tvTitle, R.id.tvSeasonName, R.id.tvEpisodeName)

    /** The first known text of each laid-out row of [rv], with its count when it has one. */
    private fun rows(rv: RecyclerView): List<String> {
        layOut(rv.rootView)
        // Only attached children are read, so rows outside the laid-out area are left out. The
        // result is in child order, which is the order clickRow indexes by.
        return (0 until rv.childCount).map { rv.getChildAt(it) }.map { v ->
            val text = rowTextIds.firstNotNullOf { v.findViewById<TextView>(it)?.text }
            // A category row named Drama Series with count 1 gives "Drama Series:1"; a series tile
            // has no tvChannelCount and gives just its title.
            v.findViewById<TextView>(R.id.tvChannelCount)?.let { "$text:${it.text}" } ?: text.toString()
        }
    }

    private fun clickRow(rv: RecyclerView, text: String) {
        // Matches the whole text or the text before a count, so "Comedy Series" finds "Comedy
        // Series:1". With no match the index is -1, and getChildAt gives null.
        val index = rows(rv).indexOfFirst { it == text || it.startsWith("$text:") }
        click(rv.getChildAt(index))
    }

    private fun Activity.list(id: Int) = rows(findViewById(id))

    private fun seriesScreen(): ActivityController<SeriesActivity> {
        val screen = launch(SeriesActivity::class.java)
        // Waiting for a non-empty grid makes sure the playlist's series are there before any test
        // reads or clicks them.
        waitUntil("series grid") { screen.get().list(R.id.rvSeries).isNotEmpty() }
        return screen
    }

    /** The series' detail screen, opened from the series grid, with its first season's episodes listed. */
    private fun openDetail(name: String): SeriesDetailActivity {
        clickRow(seriesScreen().get().findViewById(R.id.rvSeries), name)
        // Under Robolectric the click only records the started intent, so the detail screen is
        // built from that same intent and gets the extras the grid put in it.
        val intent = awaitStarted("series detail")
        assertEquals(SeriesDetailActivity::class.java.name, intent.component?.className)
        val detail = launch(SeriesDetailActivity::class.java, intent).get()
        waitUntil("episodes listed") { detail.list(R.id.rvEpisodes).isNotEmpty() }
        return detail
    }

    private fun pickSeason2(detail: SeriesDetailActivity) {
        clickRow(detail.findViewById(R.id.rvSeasons), "Season 2")
        // Waiting for exactly Fog and Signal confirms both that season 2 loaded and that no season
        // 1 episode is left.
        waitUntil("season 2 episodes") { detail.list(R.id.rvEpisodes) == listOf("Fog", "Signal") }
    }

    private fun episode(seriesId: Long, season: Int, name: String): Episode = dao {
        // Looks the episode up by season number and name, because row ids change when a series is
        // reopened (see r4). first throws when either is missing.
        val s = seriesDao().getSeasonsBySeriesSync(seriesId).first { it.seasonNumber == season }
        seriesDao().getEpisodesBySeasonSync(s.id).first { it.name == name }
    }

    @Test
    fun r1_seriesScreenCategoryAndSearch() {
        loadedXtreamPlaylist()
        val screen = seriesScreen()
        val a = screen.get()
        assertEquals(listOf("All Series:2", "Favorites:0", "Drama Series:1", "Comedy Series:1"), a.list(R.id.rvCategories))
        assertEquals(listOf("The Lighthouse Files", "Office Hours"), a.list(R.id.rvSeries))

        // Drama's query is held, so Comedy's query, started after it, finishes first.
        val late = heldQueries { clickRow(a.findViewById(R.id.rvCategories), "Drama Series") }
        clickRow(a.findViewById(R.id.rvCategories), "Comedy Series")
        waitUntil("Comedy Series grid") { a.list(R.id.rvSeries) == listOf("Office Hours") }
        // The earlier pick's query, ending last, leaves the list alone.
        release(late)
        assertEquals(listOf("Office Hours"), a.list(R.id.rvSeries))
        clickRow(a.findViewById(R.id.rvCategories), "All Series")
        // The lower-case text still finds The Lighthouse Files, so search is expected to ignore
        // case.
        a.findViewById<EditText>(R.id.etSearch).setText("lighthouse")
        waitUntil("search result") { a.list(R.id.rvSeries) == listOf("The Lighthouse Files") }

        val series = dao { seriesDao().getSeriesLimited(playlistDao().getActivePlaylist()!!.id, 10) }.first()
        dao {
            // A watch record for this series at 60_000 of 600_000 ms, which should add a Last
            // Watched category.
            watchHistoryDao().insertOrUpdate(WatchHistory("episode", 1, series.playlistId, "E1", null, "u", 60_000,
                600_000, series.id, series.name, 1, 1))
        }
        // The test relies on resume reloading the categories; the new row is expected second,
        // right after All Series.
        screen.pause().resume()
        waitUntil("Last Watched row") { a.list(R.id.rvCategories).getOrNull(1) == "Last Watched:1" }
    }

    @Test
    fun r2_seriesDetail() {
        loadedXtreamPlaylist()
        val detail = openDetail("The Lighthouse Files")
        assertEquals("The Lighthouse Files", detail.findViewById<TextView>(R.id.tvSeriesName).text)
        dao {
            val seasons = seriesDao().getSeasonsBySeriesSync(detail.seriesId)
            assertEquals(listOf(1, 2), seasons.map { it.seasonNumber })
            assertEquals(listOf(2, 2), seasons.map { seriesDao().getEpisodesBySeasonSync(it.id).size })
        }
        assertEquals(listOf("Season 1", "Season 2"), detail.list(R.id.rvSeasons))
        val seasons = detail.findViewById<RecyclerView>(R.id.rvSeasons)
        assertTrue(seasons.getChildAt(0).isSelected)
        assertEquals(listOf("The Keeper", "Low Tide"), detail.list(R.id.rvEpisodes))
    }

    @Test
    fun r3_pickSeason() {
        loadedXtreamPlaylist()
        val detail = openDetail("The Lighthouse Files")
        pickSeason2(detail)
        assertTrue(detail.findViewById<RecyclerView>(R.id.rvSeasons).getChildAt(1).isSelected)

        // Season 1's query, ending after season 2 was picked again, leaves season 2's episodes.
        val late = heldQueries { clickRow(detail.findViewById(R.id.rvSeasons), "Season 1") }
        // Season 2 is picked again while Season 1's query is still held, so that query ends last.
        pickSeason2(detail)
        release(late)
        assertEquals(listOf("Fog", "Signal"), detail.list(R.id.rvEpisodes))
    }

    @Test
    fun r4_playEpisodeWithResume() {
        loadedXtreamPlaylist()
        val first = openDetail("The Lighthouse Files")
        pickSeason2(first)
        // No saved position: straight to the player from the start.
        clickRow(first.findViewById(R.id.rvEpisodes), "Fog")
        val fromStart = awaitStarted("player from the start")
        assertNull(latestDialog())
        // The default of -1 tells a missing extra apart from a real start at 0.
        assertEquals(0L, fromStart.getLongExtra("START_POSITION", -1))
        // The player stops at 10:00 of 50:00 and saves under the content id it was handed (X3).
        val fog = episode(first.seriesId, 2, "Fog")
        dao {
            // Saved under the player's CONTENT_ID, not fog.id. 600_000 of 3_000_000 ms is 10:00 of
            // 50:00, or 20%, which is what the dialog text below shows.
            watchHistoryDao().insertOrUpdate(WatchHistory("episode", fromStart.getLongExtra("CONTENT_ID", -1), fog.playlistId,
                fog.name, null, fog.streamUrl, 600_000, 3_000_000, fog.seriesId, "The Lighthouse Files", 2, 1))
        }
        first.finish()

        // The series opened again: its episodes are fetched anew, under new row ids.
        val detail = openDetail("The Lighthouse Files")
        // Confirms the reopened series got new episode rows, so the old fog.id no longer names Fog
        // when the resume dialog is expected.
        assertNotEquals(fog.id, episode(detail.seriesId, 2, "Fog").id)
        pickSeason2(detail)
        clickRow(detail.findViewById(R.id.rvEpisodes), "Fog")
        waitUntil("resume dialog") { latestDialog() != null }
        val dialog = latestDialog()!!
        assertEquals("Resume from 10:00 (20%)?", dialog.findViewById<TextView>(R.id.tvResumeInfo).text)
        click(dialog.findViewById(R.id.btnResume))
        val intent = awaitStarted("player")
        assertEquals(PlayerActivity::class.java.name, intent.component?.className)
        assertEquals(fog.streamUrl, intent.getStringExtra("STREAM_URL"))
        // The player starts at the saved 600_000 ms, and Fog is passed as season 2, episode 1.
        assertEquals(600_000L, intent.getLongExtra("START_POSITION", -1))
        assertEquals(detail.seriesId, intent.getLongExtra("SERIES_ID", -1))
        assertEquals(2, intent.getIntExtra("SEASON_NUMBER", -1))
        assertEquals(1, intent.getIntExtra("EPISODE_NUMBER", -1))
    }

    @Test
    fun r5_favouriteSeries() {
        loadedXtreamPlaylist()
        val detail = openDetail("Office Hours")
        click(detail.findViewById(R.id.btnFavorite))
        assertEquals("Added to Favorites", latestToast())
        assertEquals("Favorited", detail.findViewById<TextView>(R.id.tvFavoriteText).text)
        assertEquals(setOf(detail.seriesId), FavoritesStore.getSeriesFavorites(app))
        // A second click undoes the first: the toast changes and the series id leaves the stored
        // set.
        click(detail.findViewById(R.id.btnFavorite))
        assertEquals("Removed from Favorites", latestToast())
        assertEquals(emptySet<Long>(), FavoritesStore.getSeriesFavorites(app))
    }
}
