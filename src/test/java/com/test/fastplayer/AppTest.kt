package com.test.fastplayer

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.DefaultTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import java.time.Duration
import kotlin.concurrent.thread
import com.test.fastplayer.data.local.AppDatabase
import com.test.fastplayer.data.model.Playlist
import com.test.fastplayer.data.model.PlaylistType
import com.test.fastplayer.data.repository.PlaylistRepository
import com.test.fastplayer.license.LicenseManager
import com.test.fastplayer.stubs.StubServers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Base of the app's tests: the stand-in servers on 127.0.0.1, a fresh database and licence manager per
 * test, and the host's part (running the main looper, following started activities).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    protected val app: Application get() = RuntimeEnvironment.getApplication()
    protected val stubs: StubServers get() = StubServers
    protected val db: AppDatabase get() = AppDatabase.getDatabase(app)

    @Before
    fun startStubs() {
        StubServers.start()
        StubServers.reset()
        // AndroidX keeps one AndroidViewModelFactory per JVM, holding the first test's Application.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
    }

    /** Room and LicenseManager singletons would outlive this test's application. */
    @After
    fun clearSingletons() {
        idle()
        for (cls in listOf(AppDatabase::class.java, LicenseManager::class.java)) {
            val field = cls.getDeclaredField("INSTANCE").apply { isAccessible = true }
            (field.get(null) as? AppDatabase)?.close()
            field.set(null, null)
        }
    }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Runs the main looper, its clock moving 50 ms a turn, until [condition] holds; background IO (Room,
     * HTTP) runs meanwhile.
     */
    protected fun waitUntil(what: String, timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /** Runs [block] while Room's queries are held back, and returns them unrun for [release]. */
    protected fun heldQueries(block: () -> Unit): List<Runnable> {
        val held = mutableListOf<Runnable>()
        val base = DefaultTaskExecutor()
        ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
            override fun executeOnDiskIO(runnable: Runnable) = synchronized(held) { held += runnable }
            override fun isMainThread() = base.isMainThread
            override fun postToMainThread(runnable: Runnable) = base.postToMainThread(runnable)
        })
        try {
            block()
            waitUntil("a held query") { synchronized(held) { held.isNotEmpty() } }
        } finally {
            ArchTaskExecutor.getInstance().setDelegate(null)
        }
        return synchronized(held) { held.toList() }
    }

    /** Runs queries held by [heldQueries], so they end after those started since, and lets their results land. */
    protected fun release(queries: List<Runnable>) {
        thread { queries.forEach { it.run() } }.join()
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    protected fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(cls, intent ?: Intent(app, cls)).setup()

    protected fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /** Waits for the app to start an activity and returns its intent. */
    protected fun awaitStarted(what: String = "an activity start"): Intent {
        var intent: Intent? = null
        waitUntil(what) { intent = nextStarted(); intent != null }
        return intent!!
    }

    /** The first value [this] delivers, the main looper run meanwhile. */
    protected fun <T> LiveData<T>.await(): T {
        var value: T? = null
        val observer = Observer<T> { value = it }
        observeForever(observer)
        try {
            waitUntil("LiveData value") { value != null }
        } finally {
            removeObserver(observer)
        }
        return value!!
    }

    protected fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

    protected fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    protected fun click(view: View) {
        check(view.isEnabled) { "view ${view.id} is disabled" }
        check(view.performClick()) { "view ${view.id} has no click listener" }
        idle()
    }

    /** Lays a view tree out so RecyclerViews bind their rows. */
    protected fun layOut(root: View, width: Int = 1280, height: Int = 720) {
        root.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        )
        root.layout(0, 0, width, height)
    }

    protected fun <T> dao(block: suspend AppDatabase.() -> T): T = runBlocking { db.block() }

    /** The stand-in portal's first account as a stored Xtream playlist; content not fetched. */
    protected fun xtreamPlaylist(active: Boolean = true, serverId: String? = null): Playlist = dao {
        val playlist = Playlist(
            name = "Stub Portal",
            type = PlaylistType.XTREAM,
            portalUrl = stubs.xtream.baseUrl,
            username = "demo",
            password = "demo123",
            isActive = active,
            serverId = serverId
        )
        playlist.copy(id = playlistDao().insertPlaylist(playlist))
    }

    protected fun repository() =
        PlaylistRepository(db.playlistDao(), db.channelDao(), db.categoryDao(), db.movieDao(), db.seriesDao())

    /** The portal's first account added through the repository (live, VOD, series fetched) and active. */
    protected fun loadedXtreamPlaylist(): Playlist = runBlocking {
        val repository = repository()
        val id = repository.addXtreamPlaylist("Stub Portal", stubs.xtream.baseUrl, "demo", "demo123").getOrThrow()
        repository.setActivePlaylist(id)
        db.playlistDao().getPlaylistById(id)!!
    }
}
