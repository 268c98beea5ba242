/*
 * Robolectric tests cover SplashActivity and TrialExpiredActivity against stubbed licence and sync
 * services. A fixed ANDROID_ID is stored before every test, so the device id that the screens show
 * and send is always DEVICE_ID. Splash tests answer the disclaimer dialog, whose choice is kept in
 * the app_prefs preferences, then wait for the intent that the licence check starts.
 * TrialExpiredActivity tests launch the screen with chosen extras and read its texts, the
 * clipboard, toasts and the retry button. The stubs record the requests they receive, so tests
 * check which device id and playlist state reached the server.
 */
package com.test.fastplayer.start

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.test.fastplayer.AppTest
import com.test.fastplayer.R
import com.test.fastplayer.data.model.Playlist
import com.test.fastplayer.data.model.PlaylistType
import com.test.fastplayer.data.remote.PlaylistSyncService
import com.test.fastplayer.ui.license.TrialExpiredActivity
import com.test.fastplayer.ui.splash.SplashActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Splash (disclaimer, licence check, routing) and the trial-expired screen. */
class StartAndLicenceTest : AppTest() {

    @Before
    fun deviceHasAnId() {
        // @Before runs ahead of every test, so each launch sees the same ANDROID_ID.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, ANDROID_ID)
    }

    @Test
    fun s1_disclaimerOnFirstLaunch() {
        val prefs = app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

        // Decline closes the task and remembers nothing.
        val declined = launch(SplashActivity::class.java).get()
        // Decline must finish Splash without saving the choice and without starting another
        // screen.
        click(awaitDisclaimer().findViewById(R.id.btnDecline))
        assertTrue(declined.isFinishing)
        assertFalse(prefs.getBoolean("disclaimer_accepted", false))
        assertNull(nextStarted())

        // Next launch asks again; Accept saves the choice and goes on to the licence check.
        launch(SplashActivity::class.java)
        val dialog = awaitDisclaimer()
        click(dialog.findViewById(R.id.btnAccept))
        assertFalse(dialog.isShowing)
        assertTrue(prefs.getBoolean("disclaimer_accepted", false))
        // Accept leads on to the licence check, which routes to TrialExpiredActivity; the stub
        // records exactly one request, made for this device.
        assertEquals(TrialExpiredActivity::class.java.name, awaitStarted("licence routing").component?.className)
        assertEquals(listOf(DEVICE_ID), stubs.license.deviceIds)

        // Once accepted, the disclaimer is not shown again.
        launch(SplashActivity::class.java)
        awaitStarted("licence routing without the disclaimer")
        // Only the declined and the accepted disclaimer were shown, which proves the third launch
        // showed none.
        assertEquals(2, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun s2_licenceCheckRoutesToTrialExpired() {
        // With the choice already saved, Splash goes straight to the licence check.
        acceptDisclaimer()
        val splash = launch(SplashActivity::class.java).get()
        val intent = awaitStarted("licence routing")

        assertEquals(listOf(DEVICE_ID), stubs.license.deviceIds)
        assertEquals(TrialExpiredActivity::class.java.name, intent.component?.className)
        // The status and the device id travel as extras, which the expired screen then displays.
        assertEquals("TRIAL_EXPIRED", intent.getStringExtra(TrialExpiredActivity.EXTRA_STATUS))
        assertEquals(DEVICE_ID, intent.getStringExtra(TrialExpiredActivity.EXTRA_DEVICE_ID))
        assertTrue(splash.isFinishing)

        // The screen is launched with the intent Splash produced, so it receives exactly the
        // extras Splash passed.
        val screen = launch(TrialExpiredActivity::class.java, intent).get()
        assertEquals(app.getString(R.string.trial_expired), screen.text(R.id.tvTitle))
        assertEquals(DEVICE_ID, screen.text(R.id.tvDeviceId))
    }

    @Test
    fun s3_activePlaylistPushedBeforeRouting() {
        acceptDisclaimer()
        val onServer = Playlist(name = "Stub Portal", type = PlaylistType.XTREAM, portalUrl = stubs.xtream.baseUrl,
            username = "demo", password = "demo123")
        // The playlist is first created on the sync stub to obtain its server id; the local row
        // refers to that id and is marked active.
        val serverId = runBlocking { PlaylistSyncService.addPlaylist(DEVICE_ID, onServer) }!!
        xtreamPlaylist(active = true, serverId = serverId)

        launch(SplashActivity::class.java)
        awaitStarted("licence routing")

        // The last sync request is the one Splash sent before routing: a PATCH that marks this
        // server playlist active for this device.
        val patch = stubs.sync.requests.last()
        assertEquals("PATCH", patch.method)
        assertEquals(DEVICE_ID, patch.body["device_id"].asString)
        assertEquals(serverId, patch.body["playlist_id"].asString)
        assertTrue(patch.body["is_active"].asBoolean)
        // The stub's stored copy must reflect the change as well as the request.
        assertTrue(stubs.sync.playlists(DEVICE_ID).single()["is_active"].asBoolean)
    }

    @Test
    fun t1_titleAndMessagePerStatus() {
        // screen launches TrialExpiredActivity with the given extras, null ones included, and
        // returns its title, message and shown device id.
        fun screen(status: String?, message: String? = null, deviceId: String? = "1111-2222-3333") =
            launch(TrialExpiredActivity::class.java, Intent(app, TrialExpiredActivity::class.java)
                .putExtra(TrialExpiredActivity.EXTRA_STATUS, status)
                .putExtra(TrialExpiredActivity.EXTRA_MESSAGE, message)
                .putExtra(TrialExpiredActivity.EXTRA_DEVICE_ID, deviceId)).get()
                .run { listOf(text(R.id.tvTitle), text(R.id.tvMessage), text(R.id.tvDeviceId)) }
        fun s(id: Int) = app.getString(id)

        // For TRIAL_EXPIRED the message passed in is ignored and the fixed text is shown.
        assertEquals(listOf(s(R.string.trial_expired), s(R.string.trial_expired_message), "1111-2222-3333"),
            screen("TRIAL_EXPIRED", "not shown"))
        assertEquals(listOf(s(R.string.license_expired), s(R.string.license_expired_message)),
            screen("EXPIRED").take(2))
        assertEquals(listOf(s(R.string.device_blocked), s(R.string.device_blocked_message)),
            screen("BLOCKED").take(2))
        // For ERROR a passed message replaces the default text; without one, the default
        // connection message appears.
        assertEquals(listOf(s(R.string.connection_error), "Server down"), screen("ERROR", "Server down").take(2))
        assertEquals(listOf(s(R.string.connection_error), s(R.string.connection_error_message)),
            screen("ERROR").take(2))
        // NOT_FOUND shows the licence-required title together with the message passed in.
        assertEquals(listOf(s(R.string.license_required), "Ask your provider"),
            screen("NOT_FOUND", "Ask your provider").take(2))
        // Without an id in the intent, the device's own id is shown.
        assertEquals(listOf(s(R.string.license_required), s(R.string.trial_expired_message), DEVICE_ID),
            screen(null, deviceId = null))
    }

    @Test
    fun t2_copyDeviceId() {
        val screen = trialExpired("TRIAL_EXPIRED")
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        // The copy button puts the device id on the clipboard and confirms with a toast.
        click(screen.findViewById(R.id.btnCopyDeviceId))
        assertEquals(DEVICE_ID, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(app.getString(R.string.device_id_copied), latestToast())

        // The clipboard is overwritten and the toasts cleared, so the copy through the id text is
        // proven on its own.
        clipboard.setPrimaryClip(ClipData.newPlainText("other", "other"))
        ShadowToast.reset()
        click(screen.findViewById(R.id.tvDeviceId))
        assertEquals(DEVICE_ID, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(app.getString(R.string.device_id_copied), latestToast())
    }

    @Test
    fun t3_retryLicenceCheck() {
        val screen = trialExpired("ERROR")
        assertEquals(app.getString(R.string.connection_error), screen.text(R.id.tvTitle))
        val retry = screen.findViewById<Button>(R.id.btnRetry)

        // The check runs in the background: the button stays disabled until it answers.
        assertTrue(retry.performClick())
        // The button is disabled and relabelled right away, before the background check answers.
        assertFalse(retry.isEnabled)
        assertEquals(app.getString(R.string.checking), retry.text.toString())
        // The button is enabled again once the check has answered, which marks its end.
        waitUntil("the retried check") { retry.isEnabled }

        // The retry sent exactly one licence request, for this device.
        assertEquals(listOf(DEVICE_ID), stubs.license.deviceIds)
        assertEquals(app.getString(R.string.retry), retry.text.toString())
        // The stub answers with an expired trial, so the error texts are replaced with the
        // trial-expired ones.
        assertEquals(app.getString(R.string.trial_expired), screen.text(R.id.tvTitle))
        assertEquals(app.getString(R.string.trial_expired_message), screen.text(R.id.tvMessage))
        assertEquals("Trial expired. Please activate your device.", latestToast())
        // The retry updates this screen in place and starts no other activity.
        assertNull(nextStarted())
    }

    @Test
    fun t4_exitAndBackFinishTheTask() {
        val byButton = trialExpired("BLOCKED")
        // Exit and Back both finish this screen; neither returns to Splash.
        click(byButton.findViewById(R.id.btnExit))
        assertTrue(byButton.isFinishing)

        val byBack = trialExpired("BLOCKED")
        @Suppress("DEPRECATION")
        byBack.onBackPressed()
        assertTrue(byBack.isFinishing)
    }

    /**
     * commit writes synchronously, so the saved choice is in place before Splash is launched.
     */
    private fun acceptDisclaimer() =
        app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putBoolean("disclaimer_accepted", true).commit()

    private fun awaitDisclaimer() = run {
        // The disclaimer may appear after launch returns, so the test waits for it; checking for
        // btnAccept tells it apart from any other dialog.
        waitUntil("the disclaimer") { latestDialog()?.findViewById<View>(R.id.btnAccept) != null }
        latestDialog()!!
    }

    /**
     * Launches the expired screen with only a status, so the device id comes from the device
     * itself.
     */
    private fun trialExpired(status: String) = launch(TrialExpiredActivity::class.java,
        Intent(app, TrialExpiredActivity::class.java).putExtra(TrialExpiredActivity.EXTRA_STATUS, status)).get()

    private fun android.app.Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private companion object {
        // Stored as Settings.Secure.ANDROID_ID before every test.
        const val ANDROID_ID = "5f2a9c7e31b04d68"
        /** The id the app derives from ANDROID_ID: each of the first 12 hex digits mod 10, in groups of four. */
        const val DEVICE_ID = "5520-9274-3110"
    }
}
