/*
 * Checks playlist import rules against a stub Xtream portal and the app database reached through
 * AppTest. The M3U test feeds the same text to M3UParser as a String and as a buffered Reader,
 * under LF and CRLF endings, and requires equal results, so the two parse overloads must stay in
 * step. The other tests go through the repository: adding a URL, loading, refreshing and fetching
 * series details. They then read the stored rows back through the DAOs to check the type chosen
 * and the stream URLs built for live, movie and episode entries.
 */
package com.test.fastplayer.playlist

import com.test.fastplayer.AppTest
import com.test.fastplayer.data.model.PlaylistType
import com.test.fastplayer.data.parser.M3UParser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PlaylistRulesTest : AppTest() {

    @Test
    fun m3uParser_attributesEpgHeaderLineEndings() {
        val m3u = listOf(
            "#EXTM3U url-tvg=\"http://epg.example/guide.xml\"",
            "http://s.example/orphan", // no #EXTINF before it: skipped
            "#EXTINF:-1 tvg-id=\"one.tv\" tvg-name=\"One\" tvg-logo=\"http://l.example/1.png\" group-title=\"News\",Channel One",
            "http://s.example/1",
            "#EXTINF:-1,Plain, Two", // no attributes; the name is what follows the last comma
            "#EXTVLCOPT:http-user-agent=x", // other tags keep the pending #EXTINF
            "http://s.example/2",
            "http://s.example/extra" // each #EXTINF gives one channel
        )
        // Both endings are tried because a CRLF line that kept its carriage return would leak it
        // into names and URLs and break the equality checks below.
        for (eol in listOf("\n", "\r\n")) {
            // The trailing terminator means the last line also ends with a line break, not only
            // the earlier ones.
            val text = m3u.joinToString(eol) + eol
            // The second argument is the playlist id: 7 is copied into every channel and checked
            // below as 7L.
            val fromString = M3UParser().parse(text, 7)
            val result = M3UParser().parse(text.reader().buffered(), 7)
            assertEquals(fromString, result)
            assertEquals("http://epg.example/guide.xml", result.epgUrl)
            assertEquals(listOf("http://s.example/1", "http://s.example/2"), result.channels.map { it.streamUrl })
            // Destructuring takes the first two channels; the URL check above already proves there
            // are exactly two.
            val (one, two) = result.channels
            assertEquals(listOf("Channel One", "one.tv", "http://l.example/1.png", "News"),
                listOf(one.name, one.epgChannelId, one.logoUrl, one.category))
            assertEquals(7L, one.playlistId)
            assertEquals("Two", two.name)
            // The line without attributes leaves category and EPG id null and adds nothing to
            // categories, so the set holds only News.
            assertNull(two.category)
            assertNull(two.epgChannelId)
            assertEquals(setOf("News"), result.categories)
        }
        // x-tvg-url is tried before url-tvg; a header with neither gives no EPG URL.
        val both = M3UParser().parse("#EXTM3U url-tvg=\"http://b\" x-tvg-url=\"http://a\"\n", 1)
        // x-tvg-url wins although url-tvg comes first in the header, so lookup order decides, not
        // position.
        assertEquals("http://a", both.epgUrl)
        assertTrue(both.channels.isEmpty())
        assertNull(M3UParser().parse("#EXTM3U\n#EXTINF:-1,X\nhttp://x\n", 1).epgUrl)
    }

    /**
     * Adds playlists by URL and checks that only a username with a non-blank password turns an M3U
     * URL into an Xtream playlist.
     */
    @Test
    fun xtreamCredentialsInM3uUrl() = runBlocking<Unit> {
        val repository = repository()
        // Parameter names in any case; the path and other parameters are dropped, the port kept.
        val portal = stubs.xtream.baseUrl
        // USERNAME and Password differ in case yet are recognised; the portal is cut to scheme,
        // host and port with a trailing slash.
        val xtreamId = repository.addM3UPlaylist("Creds", "$portal/some/dir/get.php?USERNAME=family&Password=tv2024&type=m3u_plus").getOrThrow()
        val xtream = db.playlistDao().getPlaylistById(xtreamId)!!
        assertEquals(PlaylistType.XTREAM, xtream.type)
        assertEquals(listOf("$portal/", "family", "tv2024"), listOf(xtream.portalUrl, xtream.username, xtream.password))
        // An Xtream row keeps no url, since its content is loaded from the portal.
        assertNull(xtream.url)
        assertEquals(6, db.channelDao().getChannelsByPlaylist(xtreamId).await().size)

        // A blank password is no credential: the URL stays an M3U playlist and is downloaded as such.
        val plainUrl = "${stubs.xtream.baseUrl}/playlist.m3u?username=demo&password="
        val m3uId = repository.addM3UPlaylist("Plain", plainUrl).getOrThrow()
        val m3u = db.playlistDao().getPlaylistById(m3uId)!!
        assertEquals(PlaylistType.M3U, m3u.type)
        assertEquals(plainUrl, m3u.url)
        assertNull(m3u.username)
        assertEquals(6, db.channelDao().getChannelsByPlaylist(m3uId).await().size)
    }

    /**
     * Checks the pattern base/kind/username/password/streamId.extension for live, movie and
     * episode rows, after the first load and after a refresh.
     */
    @Test
    fun streamUrlBuilding() = runBlocking<Unit> {
        val repository = repository()
        val playlist = loadedXtreamPlaylist()
        val base = stubs.xtream.baseUrl
        val creds = "demo/demo123"
        assertEquals("$base/live/$creds/101.ts", channelUrl(playlist.id, "101"))
        assertEquals("$base/movie/$creds/1002.mkv", movieUrl(playlist.id, "1002"))

        // The refresh path builds its own URLs, the same way.
        repository.refreshPlaylistWithProgress(playlist) { _, _ -> }.getOrThrow()
        assertEquals("$base/live/$creds/201.ts", channelUrl(playlist.id, "201"))
        assertEquals("$base/movie/$creds/1001.mp4", movieUrl(playlist.id, "1001"))

        // Series episodes: season by season, each with its own container extension.
        val series = db.seriesDao().getSeriesLimited(playlist.id, 100).first { it.seriesId == "501" }
        // Episodes are stored only after this details fetch; series.id is the local row id and 501
        // the portal's series id.
        repository.fetchSeriesDetails(playlist, series.id, "501")
        // Keyed by season number so seasons 1 and 2 can be picked regardless of row order.
        val seasons = db.seriesDao().getSeasonsBySeriesSync(series.id).associateBy { it.seasonNumber }
        assertEquals(listOf("$base/series/$creds/50101.mp4", "$base/series/$creds/50102.mp4"),
            repository.getEpisodesBySeasonSync(seasons[1]!!.id).map { it.streamUrl })
        assertEquals("$base/series/$creds/50201.mkv", repository.getEpisodesBySeasonSync(seasons[2]!!.id).first().streamUrl)

        // A movie without container_extension (1003 in the catalogue) falls back to mp4.
        assertEquals("$base/movie/$creds/1003.mp4", movieUrl(playlist.id, "1003"))
    }

    /**
     * Finds one movie by portal stream id among the first 100 rows; single fails if the id is
     * missing or repeated.
     */
    private suspend fun movieUrl(playlistId: Long, streamId: String) =
        db.movieDao().getMoviesLimited(playlistId, 100).single { it.streamId == streamId }.streamUrl

    private fun channelUrl(playlistId: Long, streamId: String) =
        db.channelDao().getChannelsByPlaylist(playlistId).await().single { it.streamId == streamId }.streamUrl
}
