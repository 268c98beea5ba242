/*
 * Checks how playlists handed out by the licence server are synced, and how LicenseManager maps
 * server answers and cached status. Server items are matched to local rows by serverId. Missing
 * ones are deleted, changed ones updated in place and marked unsynced, and new ones inserted and
 * loaded from the stub Xtream portal. The server's active item becomes the only active playlist.
 * syncPlaylistIfNeeded must skip rows already synced and must not block later runs after either
 * success or failure. For the licence, the stub server's refusal and an unreachable port show
 * which status the manager reports and caches in LicensePreferences.
 */
package com.test.fastplayer.start

import com.test.fastplayer.AppTest
import com.test.fastplayer.data.model.CategoryType
import com.test.fastplayer.data.model.Playlist
import com.test.fastplayer.license.LicenseManager
import com.test.fastplayer.license.LicensePreferences
import com.test.fastplayer.license.LicenseStatus
import com.test.fastplayer.license.PlaylistItem
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** PlaylistRepository.syncServerPlaylists and runPlaylistSync; LicenseManager's status mapping and cache. */
class LicenceAndSyncRulesTest : AppTest() {

    @Test
    fun s4_syncServerPlaylists() {
        val repository = repository()
        // Three existing rows: one with no serverId, which sync must leave alone, and two tied to
        // server ids, one of which the answer below omits.
        val local = xtreamPlaylist(active = true)
        val kept = xtreamPlaylist(active = false, serverId = "srv-a")
        val gone = xtreamPlaylist(active = false, serverId = "srv-gone")
        // srv-a comes back renamed and inactive; srv-new is unknown locally and arrives active.
        val renamedA = item("srv-a", "Renamed A", "demo", "demo123", active = false)
        val family = item("srv-new", "Family", "family", "tv2024", active = true)

        runBlocking { repository.syncServerPlaylists(listOf(renamedA, family)) }

        // Missing server rows pruned; local rows kept.
        assertNull(dao { playlistDao().getPlaylistById(gone.id) })
        assertEquals(local.id, dao { playlistDao().getPlaylistById(local.id) }!!.id)
        // Changed row updated in place, to be synced again.
        val a = dao { playlistDao().getPlaylistByServerId("srv-a") }!!
        assertEquals(kept.id, a.id)
        assertEquals("Renamed A", a.name)
        // isSynced is false, so the new details are loaded by a later content sync, not by this
        // call.
        assertFalse(a.isSynced)
        // New row inserted with its content fetched from the portal, and made the only active one.
        val added = dao { playlistDao().getPlaylistByServerId("srv-new") }!!
        assertEquals(listOf("Family", "family", "tv2024"), listOf(added.name, added.username, added.password))
        // A newly inserted row is loaded at once, so it is already synced and has categories and
        // movies.
        assertTrue(added.isSynced)
        assertEquals(1_924_992_000L, added.expiryDate)
        assertEquals(4, dao { categoryDao().getCategoriesByTypeSync(added.id, CategoryType.LIVE) }.size)
        assertTrue(dao { movieDao().getMoviesLimited(added.id, 100) }.isNotEmpty())
        // The new active row displaced the local playlist that was active before.
        assertEquals(listOf(added.id), dao { playlistDao().getAllPlaylistsList().filter { it.isActive } }.map { it.id })

        // An existing row turned active on the server becomes the only active one.
        runBlocking { repository.syncServerPlaylists(listOf(renamedA.copy(isActive = true), family.copy(isActive = false))) }
        assertEquals(listOf(kept.id), dao { playlistDao().getAllPlaylistsList().filter { it.isActive } }.map { it.id })

        // An empty answer prunes nothing.
        runBlocking { repository.syncServerPlaylists(emptyList()) }
        // The local row, srv-a and srv-new all remain after an empty answer.
        assertEquals(3, dao { playlistDao().getAllPlaylistsList() }.size)
    }

    @Test
    fun playlistSyncSkipsSyncedAndReleasesAfterEachRun() {
        val repository = repository()
        val playlist = xtreamPlaylist(active = true)
        val wrong = playlist.copy(password = "wrong")
        fun sync(p: Playlist) = runBlocking { repository.syncPlaylistIfNeeded(p) }

        // Already synced: skipped, so even wrong credentials report success and nothing is stored.
        assertTrue(sync(wrong.copy(isSynced = true)).isSuccess)
        assertNull(dao { playlistDao().getPlaylistById(playlist.id) }!!.lastSyncTime)

        // A failed run releases the playlist: the next run goes ahead and loads it.
        assertTrue(sync(wrong).isFailure)
        assertTrue(sync(playlist).isSuccess)
        assertTrue(dao { playlistDao().getPlaylistById(playlist.id) }!!.isSynced)
        assertEquals(4, dao { categoryDao().getCategoriesByTypeSync(playlist.id, CategoryType.LIVE) }.size)

        // So does a completed one: a later run is not blocked (it runs, and fails, keeping the content).
        assertTrue(sync(wrong).isFailure)
        // The failed reload keeps the four live categories loaded earlier.
        assertEquals(4, dao { categoryDao().getCategoriesByTypeSync(playlist.id, CategoryType.LIVE) }.size)
    }

    @Test
    fun licenceRefusalMapsToTrialExpired() {
        // getInstance returns the shared manager; LicensePreferences is opened separately to
        // inspect what was cached.
        val manager = LicenseManager.getInstance(app)
        val prefs = LicensePreferences(app)

        val result = runBlocking { manager.checkLicense() }
        assertEquals(LicenseStatus.TRIAL_EXPIRED, result.status)
        assertEquals("Trial expired. Please activate your device.", result.message)
        assertEquals("trial_expired", prefs.cachedLicenseStatus)
        // The stub records each device id it is asked about: one request, carrying the stored id.
        assertEquals(listOf(prefs.deviceId), stubs.license.deviceIds)
        assertFalse(manager.isLicenseValid())

        // A fresh cache that is not licensed does not stand in for the server: it is asked again.
        assertEquals(LicenseStatus.TRIAL_EXPIRED, runBlocking { manager.checkLicense() }.status)
        assertEquals(2, stubs.license.deviceIds.size)
    }

    @Test
    fun licenceFallsBackToCacheWhenServerUnreachable() {
        // Binding port 0 yields a free port, which use closes at once, so connections to it are
        // refused and every check hits a network error.
        val deadPort = ServerSocket(0).use { it.localPort }
        // Points the licence client at the dead port through the property it reads.
        System.setProperty("fastplayer.license.url", "http://127.0.0.1:$deadPort")
        val manager = LicenseManager.getInstance(app)
        val prefs = LicensePreferences(app)
        // forceCheck makes every call try the network, so each result below comes from the
        // fallback path.
        fun check() = runBlocking { manager.checkLicense(forceCheck = true) }

        // No cache: ERROR.
        val none = check()
        assertEquals(LicenseStatus.ERROR, none.status)
        // Only the prefix is asserted, since the rest of the message can vary.
        assertTrue(none.message!!.startsWith("Network error"))

        // A cached licensed or trial status is used, with its cached playlists.
        val cachedPlaylists = listOf(item("srv-a", "A", "demo", "demo123", active = true))
        // The fallback returns these stored playlists together with the cached status.
        prefs.serverPlaylists = cachedPlaylists
        prefs.cachedLicenseStatus = "licensed"
        val licensed = check()
        assertEquals(LicenseStatus.LICENSED, licensed.status)
        assertEquals("Using cached license (network error)", licensed.message)
        assertEquals(cachedPlaylists, licensed.allPlaylists)
        assertTrue(manager.isLicenseValid())
        prefs.cachedLicenseStatus = "trial_active"
        assertEquals(LicenseStatus.TRIAL_ACTIVE, check().status)

        // Other cached statuses map by name; an unknown one is an error.
        prefs.cachedLicenseStatus = "blocked"
        assertEquals(LicenseStatus.BLOCKED, check().status)
        prefs.cachedLicenseStatus = "expired"
        assertEquals(LicenseStatus.EXPIRED, check().status)
        prefs.cachedLicenseStatus = "something else"
        assertEquals(LicenseStatus.ERROR, check().status)
        // The licence stub was never reached; every request went to the dead port.
        assertTrue(stubs.license.deviceIds.isEmpty())
    }

    /**
     * Builds a server item of type xtream that points at the stub portal through host, username
     * and password, with url left null.
     */
    private fun item(id: String, name: String, user: String, pass: String, active: Boolean) =
        PlaylistItem(id = id, name = name, playlistType = "xtream", url = null, xtreamHost = stubs.xtream.baseUrl,
            xtreamUsername = user, xtreamPassword = pass, isActive = active)
}
