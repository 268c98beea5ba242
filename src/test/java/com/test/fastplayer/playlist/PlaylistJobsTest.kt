/*
 * Covers adding, choosing, editing and deleting playlists. AddM3UActivity and AddXtreamActivity
 * check their fields, load the portal's content into Room and register the playlist with the sync
 * service; PlaylistSelectorActivity and PlaylistManagerActivity show playlists as tiles with
 * dialogs to connect, open, edit or delete them. Each test checks the database, the requests
 * recorded by the sync stub, the playlists it holds for the device, and the screen. Helpers find
 * tiles in the laid-out grid, read and click AlertDialog list items, fill edit dialogs, and wait
 * until every connection of the sync client's OkHttp pool is idle.
 */
package com.test.fastplayer.playlist

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.test.fastplayer.AppTest
import com.test.fastplayer.R
import com.test.fastplayer.data.model.Playlist
import com.test.fastplayer.data.model.PlaylistType
import com.test.fastplayer.data.remote.PlaylistSyncService
import com.test.fastplayer.license.LicenseManager
import com.test.fastplayer.ui.main.MainActivity
import com.test.fastplayer.ui.playlist.AddM3UActivity
import com.test.fastplayer.ui.playlist.AddXtreamActivity
import com.test.fastplayer.ui.playlist.PlaylistManagerActivity
import com.test.fastplayer.ui.playlist.PlaylistSelectorActivity
import com.test.fastplayer.ui.settings.SettingsActivity
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PlaylistJobsTest : AppTest() {

    @Test
    fun p1_addM3uPlaylist() {
        // From the selector's add button through the add-type dialog to AddM3UActivity.
        val selector = launch(PlaylistSelectorActivity::class.java).get()
        // The add button opens the add-type dialog; its M3U URL button starts AddM3UActivity,
        // whose intent awaitStarted returns for launch.
        click(selector.findViewById(R.id.btnAddPlaylist))
        click(latestDialog()!!.findViewById(R.id.btnM3uUrl))
        val start = awaitStarted("AddM3UActivity")
        assertEquals(AddM3UActivity::class.java.name, start.component?.className)
        val activity = launch(AddM3UActivity::class.java, start).get()

        // With only a name, saving toasts, stores no playlist and sends nothing to the sync
        // service.
        activity.type(R.id.etPlaylistName, "My M3U")
        click(activity.findViewById(R.id.btnSave))
        assertEquals("Please fill all fields", latestToast())
        assertTrue(dao { playlistDao().getAllPlaylistsList() }.isEmpty())
        assertTrue(stubs.sync.requests.isEmpty())

        val m3uUrl = "${stubs.xtream.baseUrl}/playlist.m3u"
        activity.type(R.id.etM3uUrl, m3uUrl)
        click(activity.findViewById(R.id.btnSave))
        // With both fields filled, saving opens MainActivity.
        assertEquals(MainActivity::class.java.name, awaitStarted("MainActivity").component?.className)
        assertEquals("Playlist added", latestToast())

        val playlist = dao { playlistDao().getAllPlaylistsList() }.single()
        assertEquals(PlaylistType.M3U, playlist.type)
        assertEquals(m3uUrl, playlist.url)
        assertTrue(playlist.isActive)
        // The stored EPG URL is the portal's xmltv.php with credentials, which the M3U URL itself
        // does not contain.
        assertEquals("${stubs.xtream.baseUrl}/xmltv.php?username=demo&password=demo123", playlist.epgUrl)
        val channels = db.channelDao().getChannelsByPlaylist(playlist.id).await()
        assertEquals(listOf("News 24", "World Report", "Sport HD", "Football Live", "Cartoon Club", "Late Night"),
            channels.map { it.name })
        // The third channel, Sport HD, keeps its EPG channel id and its category name.
        assertEquals("sporthd.stub", channels[2].epgChannelId)
        assertEquals("Sports", channels[2].category)
        // The four channel categories become the live categories of the playlist.
        assertEquals(setOf("News", "Sports", "Kids", "Adult 18+"), liveCategories(playlist.id))

        // Exactly one request is sent, a POST with the type and URL; the id the sync service
        // returns is stored as the playlist's serverId.
        val post = stubs.sync.requests.single()
        assertEquals("POST", post.method)
        assertEquals("m3u", post.body["playlist_type"].asString)
        assertEquals(m3uUrl, post.body["url"].asString)
        assertEquals("pl-1", playlist.serverId)
    }

    @Test
    fun p2_m3uUrlWithXtreamCredentials() {
        val activity = launch(AddM3UActivity::class.java).get()
        activity.type(R.id.etPlaylistName, "Portal via M3U")
        // A get.php URL with username and password is stored as an Xtream playlist: the portal URL
        // is the base URL with a trailing slash, and the full content is loaded, 6 channels, 4
        // movies and 2 series.
        activity.type(R.id.etM3uUrl, "${stubs.xtream.baseUrl}/get.php?username=demo&password=demo123&type=m3u_plus")
        click(activity.findViewById(R.id.btnSave))
        awaitStarted("MainActivity")

        val playlist = dao { playlistDao().getAllPlaylistsList() }.single()
        assertEquals(PlaylistType.XTREAM, playlist.type)
        assertEquals("${stubs.xtream.baseUrl}/", playlist.portalUrl)
        assertEquals("demo", playlist.username)
        assertEquals("demo123", playlist.password)
        assertTrue(playlist.isActive)
        assertEquals(6, db.channelDao().getChannelsByPlaylist(playlist.id).await().size)
        assertEquals(4, dao { movieDao().getMoviesLimited(playlist.id, 100) }.size)
        assertEquals(2, dao { seriesDao().getSeriesLimited(playlist.id, 100) }.size)
    }

    @Test
    fun p3_addXtreamPlaylist() {
        val activity = launch(AddXtreamActivity::class.java).get()
        activity.type(R.id.etPlaylistName, "Family")
        activity.type(R.id.etPortalUrl, stubs.xtream.baseUrl)
        activity.type(R.id.etUsername, "family")
        // Without a password, saving only toasts and stores nothing.
        click(activity.findViewById(R.id.btnSave))
        assertEquals("Please fill all fields", latestToast())
        assertTrue(dao { playlistDao().getAllPlaylistsList() }.isEmpty())

        // A wrong password toasts an error and enables Save again. The playlist row is kept but
        // inactive and without content, and nothing is sent to the sync service.
        activity.type(R.id.etPassword, "wrong")
        click(activity.findViewById(R.id.btnSave))
        waitUntil("error toast") { latestToast()?.startsWith("Could not load the playlist") == true }
        assertTrue(activity.findViewById<View>(R.id.btnSave).isEnabled)
        val refused = dao { playlistDao().getAllPlaylistsList() }.single()
        assertFalse(refused.isActive)
        assertTrue(db.channelDao().getChannelsByPlaylist(refused.id).await().isEmpty())
        assertTrue(dao { movieDao().getMoviesLimited(refused.id, 100) }.isEmpty())
        assertTrue(stubs.sync.requests.isEmpty())

        // The right password saves an active playlist; the single POST shows that the refused
        // attempt sent nothing.
        activity.type(R.id.etPassword, "tv2024")
        click(activity.findViewById(R.id.btnSave))
        awaitStarted("MainActivity")
        val playlist = dao { playlistDao().getActivePlaylist() }!!
        assertEquals("Family", playlist.name)
        // expiryDate is taken from the portal's account answer for these credentials.
        assertEquals(1924992000L, playlist.expiryDate)
        assertEquals(6, db.channelDao().getChannelsByPlaylist(playlist.id).await().size)
        assertEquals(4, dao { movieDao().getMoviesLimited(playlist.id, 100) }.size)
        assertEquals(2, dao { seriesDao().getSeriesLimited(playlist.id, 100) }.size)
        val post = stubs.sync.requests.single()
        assertEquals("xtream", post.body["playlist_type"].asString)
        assertEquals("family", post.body["xtream_username"].asString)
        assertEquals("pl-1", playlist.serverId)
    }

    @Test
    fun p4_playlistSelector() {
        val settings = launch(SettingsActivity::class.java).get()
        // The change-playlist button in Settings starts the selector.
        click(settings.findViewById(R.id.btnChangePlaylist))
        val start = awaitStarted("PlaylistSelectorActivity")
        assertEquals(PlaylistSelectorActivity::class.java.name, start.component?.className)
        val activity = launch(PlaylistSelectorActivity::class.java, start).get()

        // With no playlists the empty layout shows and the grid is gone.
        waitUntil("empty layout") { activity.findViewById<View>(R.id.layoutEmpty).visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rvPlaylists).visibility)
        // The empty layout shows the device id and a QR code, and asks the license service, which
        // then knows the device, for the activation status.
        assertEquals(deviceId(), activity.findViewById<TextView>(R.id.tvDeviceId).text.toString())
        assertNotNull(activity.findViewById<ImageView>(R.id.ivQrCode).drawable)
        val status = activity.findViewById<TextView>(R.id.tvActivationStatus)
        waitUntil("activation status") { status.text.toString() == "Device Not Activated" }
        assertTrue(deviceId() in stubs.license.deviceIds)

        // Inserted while the screen is open: the selector follows the database and swaps the empty
        // layout for the grid.
        xtreamPlaylist(active = true)
        waitUntil("grid shown") { activity.findViewById<View>(R.id.rvPlaylists).visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layoutEmpty).visibility)
        val tile = tile(activity, "Stub Portal")
        assertEquals(stubs.xtream.baseUrl, tile.findViewById<TextView>(R.id.tvPlaylistUrl).text.toString())
        assertEquals(View.VISIBLE, tile.findViewById<View>(R.id.tvConnected).visibility)
        assertEquals(2, grid(activity).childCount) // the tile and the add tile
        // Remote focus moving onto the tile opens no dialog.
        assertTrue(tile.requestFocus())
        idle()
        assertNull(latestDialog())
    }

    @Test
    fun p5_connectToPlaylist() {
        // Two playlists, the local Stub Portal active and the server playlist not. Connect makes
        // the server playlist the only active one and sends a PATCH with is_active true, which the
        // sync stub stores.
        xtreamPlaylist(active = true)
        val server = serverPlaylist("Server List")
        val activity = launch(PlaylistSelectorActivity::class.java).get()
        click(tile(activity, "Server List"))
        chooseItem("Connect")

        assertEquals(MainActivity::class.java.name, awaitStarted("MainActivity").component?.className)
        assertEquals(listOf(server.id), dao { playlistDao().getAllPlaylistsList().filter { it.isActive } }.map { it.id })
        val patch = stubs.sync.requests.last()
        assertEquals("PATCH", patch.method)
        assertEquals(server.serverId, patch.body["playlist_id"].asString)
        assertTrue(patch.body["is_active"].asBoolean)
        assertTrue(stubs.sync.playlists(deviceId()).single()["is_active"].asBoolean)
        awaitSyncConnectionsReleased()
    }

    @Test
    fun p6_editPlaylist() {
        val m3u = serverPlaylist("Server List")
        val xtream = xtreamPlaylist(active = false)
        // A protected playlist offers only Connect and Delete, no Edit.
        dao { playlistDao().insertPlaylist(Playlist(name = "Locked", type = PlaylistType.M3U, url = "http://x/l.m3u", serverId = "pl-9", isProtected = true)) }
        val activity = launch(PlaylistSelectorActivity::class.java).get()

        click(tile(activity, "Locked"))
        assertEquals(listOf("Connect", "Delete"), items())
        latestDialog()!!.dismiss()

        click(tile(activity, "Server List"))
        chooseItem("Edit")
        // An empty name is refused with a toast and the stored name is unchanged.
        editDialog("", "http://x/new.m3u")
        assertEquals("Please fill all fields", latestToast())
        assertEquals("Server List", dao { playlistDao().getPlaylistById(m3u.id) }!!.name)

        click(tile(activity, "Server List"))
        chooseItem("Edit")
        // A valid edit is saved locally and sent as a PATCH with the server id and the new URL;
        // the sync stub's copy takes the new name.
        editDialog("Renamed", "http://x/new.m3u")
        waitUntil("PATCH sent") { stubs.sync.requests.last().method == "PATCH" }
        val saved = dao { playlistDao().getPlaylistById(m3u.id) }!!
        assertEquals("Renamed" to "http://x/new.m3u", saved.name to saved.url)
        assertEquals("Playlist updated", latestToast())
        val patch = stubs.sync.requests.last().body
        assertEquals(m3u.serverId, patch["playlist_id"].asString)
        assertEquals("http://x/new.m3u", patch["url"].asString)
        assertEquals("Renamed", stubs.sync.playlists(deviceId()).single()["name"].asString)
        awaitSyncConnectionsReleased()

        // The request count is kept to show that editing the local Xtream playlist, which has no
        // serverId, sends nothing. Its dialog has four fields: name, portal URL, username and
        // password.
        val requests = stubs.sync.requests.size
        click(tile(activity, "Stub Portal"))
        chooseItem("Edit")
        editDialog("Portal 2", "http://portal.example:8080", "family", "tv2024")
        waitUntil("Xtream fields saved") { dao { playlistDao().getPlaylistById(xtream.id) }!!.name == "Portal 2" }
        val edited = dao { playlistDao().getPlaylistById(xtream.id) }!!
        assertEquals(listOf("http://portal.example:8080", "family", "tv2024"), listOf(edited.portalUrl, edited.username, edited.password))
        assertEquals(requests, stubs.sync.requests.size) // local playlist: nothing sent
    }

    @Test
    fun p7_deletePlaylist() {
        val server = serverPlaylist("Server List")
        val activity = launch(PlaylistSelectorActivity::class.java).get()
        click(tile(activity, "Server List"))
        chooseItem("Delete")
        // The positive button confirms the delete.
        click((latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))

        // Deleting sends a DELETE with the serverId, removes the row, empties the stub's list, and
        // the selector returns to its empty layout.
        waitUntil("DELETE sent") { stubs.sync.requests.last().method == "DELETE" }
        assertNull(dao { playlistDao().getPlaylistById(server.id) })
        assertEquals(server.serverId, stubs.sync.requests.last().body["playlist_id"].asString)
        assertTrue(stubs.sync.playlists(deviceId()).isEmpty())
        awaitSyncConnectionsReleased()
        waitUntil("empty layout") { activity.findViewById<View>(R.id.layoutEmpty).visibility == View.VISIBLE }
    }

    @Test
    fun p8_playlistManager() {
        val loaded = loadedXtreamPlaylist()
        // Inserts the playlist and copies in the id Room returns.
        val other = dao { Playlist(name = "Other", type = PlaylistType.M3U, url = "http://x/o.m3u").let { it.copy(id = playlistDao().insertPlaylist(it)) } }
        var activity = launch(PlaylistManagerActivity::class.java).get()
        // Three tiles: the two playlists and then the add tile at index 2.
        waitUntil("tiles") { grid(activity).childCount == 3 }
        click(grid(activity).getChildAt(2)) // the add tile
        assertNotNull(latestDialog()!!.findViewById(R.id.btnM3uUrl))
        latestDialog()!!.dismiss()

        // A click on a tile activates that playlist alone, starts MainActivity and finishes the
        // manager.
        click(tile(activity, "Other"))
        assertEquals(MainActivity::class.java.name, awaitStarted("MainActivity").component?.className)
        waitUntil("Other active") { dao { playlistDao().getAllPlaylistsList().filter { it.isActive } }.map { it.id } == listOf(other.id) }
        assertTrue(activity.isFinishing)

        activity = launch(PlaylistManagerActivity::class.java).get()
        waitUntil("tiles") { grid(activity).childCount == 3 }
        // A long click opens an Open and Delete menu. Deleting removes the playlist with its
        // channels, movies, series and live categories, and the grid falls back to two tiles.
        assertTrue(tile(activity, "Stub Portal").performLongClick())
        idle()
        assertEquals(listOf("Open", "Delete"), items())
        chooseItem("Delete")
        click((latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        waitUntil("playlist deleted") { dao { playlistDao().getPlaylistById(loaded.id) } == null }
        assertTrue(db.channelDao().getChannelsByPlaylist(loaded.id).await().isEmpty())
        assertTrue(dao { movieDao().getMoviesLimited(loaded.id, 100) }.isEmpty())
        assertTrue(dao { seriesDao().getSeriesLimited(loaded.id, 100) }.isEmpty())
        assertTrue(liveCategories(loaded.id).isEmpty())
        waitUntil("tile gone") { grid(activity).childCount == 2 }
    }

    // ---- helpers ----

    private fun deviceId() = LicenseManager.getInstance(app).getCachedDeviceId()

    /** An M3U playlist known to the sync stand-in (added there through the app's sync service). */
    private fun serverPlaylist(name: String): Playlist {
        val playlist = Playlist(name = name, type = PlaylistType.M3U, url = "http://x/server.m3u")
        // Added through the app's sync service so that the stub knows it; the double bang fails if
        // no server id comes back. It is then stored locally with that serverId and the id Room
        // returns.
        val serverId = runBlocking { PlaylistSyncService.addPlaylist(deviceId(), playlist) }!!
        return dao { playlist.copy(serverId = serverId).let { it.copy(id = playlistDao().insertPlaylist(it)) } }
    }

    /** Waits until the sync client holds no connection for a response left open. */
    private fun awaitSyncConnectionsReleased() {
        // Reads the private static client field by reflection; get(null) works because the field
        // is static.
        val pool = (PlaylistSyncService::class.java.getDeclaredField("client").apply { isAccessible = true }
            .get(null) as OkHttpClient).connectionPool
        // Equal counts mean that no pooled connection is still in use by a response.
        waitUntil("sync connections released") { pool.connectionCount() == pool.idleConnectionCount() }
    }

    /**
     * Sets the text only; no key events are sent.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun liveCategories(playlistId: Long) =
        dao { categoryDao().getCategoriesByTypeSync(playlistId, com.test.fastplayer.data.model.CategoryType.LIVE) }
            .map { it.name }.toSet()

    /**
     * Lays out the window on every call so childCount reflects the latest data.
     */
    private fun grid(activity: Activity): RecyclerView =
        activity.findViewById<RecyclerView>(R.id.rvPlaylists).also { layOut(activity.window.decorView) }

    /**
     * Polls until an attached tile with that name exists and returns it.
     */
    private fun tile(activity: Activity, name: String): View {
        var found: View? = null
        waitUntil("tile $name") {
            val rv = grid(activity)
            found = (0 until rv.childCount).map { rv.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.tvPlaylistName)?.text?.toString() == name }
            found != null
        }
        return found!!
    }

    /**
     * Item labels as the dialog's list adapter gives them, by toString.
     */
    private fun items(): List<String> {
        val list = (latestDialog() as AlertDialog).listView
        return (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
    }

    /**
     * Fails with a message listing the items when label is absent, then clicks the item through a
     * freshly made view for its position.
     */
    private fun chooseItem(label: String) {
        val list = (latestDialog() as AlertDialog).listView
        val position = items().indexOf(label)
        check(position >= 0) { "no item $label in ${items()}" }
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        idle()
    }

    /** Fills the edit dialog's fields in order and presses Save. */
    private fun editDialog(vararg values: String) {
        // Collects every EditText in the dialog depth-first in layout order and requires one value
        // per field: two for M3U, four for Xtream.
        val dialog = latestDialog() as AlertDialog
        val fields = editTexts(dialog.window!!.decorView)
        assertEquals(values.size, fields.size)
        fields.zip(values).forEach { (field, value) -> field.setText(value) }
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
    }

    /**
     * Recursion walks children in index order, so fields come back in the order the layout holds
     * them.
     */
    private fun editTexts(view: View): List<EditText> = when (view) {
        is EditText -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { editTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
