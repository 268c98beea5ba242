// Start command: starts the stand-in servers, launches the app as a device's launcher would and
// plays the host's part (runs the main looper, accepts the disclaimer, follows started activities)
// until the screen settles; then prints the activity in front with its visible texts and saves a
// PNG of it under target/start/.
// Run: mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package com.test.fastplayer.stubs

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.test.fastplayer.R
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
class StartApp {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun start() {
        val stubs = StubServers.start()
        // A device has an ANDROID_ID (Robolectric leaves it unset); the app derives its device id from it.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f2a9c7e31b04d68")

        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.resolveActivity(launch, 0)?.activityInfo
            ?: error("the manifest has no MAIN/LAUNCHER activity")
        launch.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        var front = launch(launch)

        // Run until nothing new happens for 40 rounds (4 s of looper time) with no worker thread
        // busy, or at most 120 s.
        val deadline = System.currentTimeMillis() + 120_000
        var quiet = 0
        while (quiet < 40 && System.currentTimeMillis() < deadline) {
            quiet = if (workersBusy()) 0 else quiet + 1
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
            val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            // Any showing dialog with an Accept button is accepted at once here, where on a device
            // a person would choose.
            dialog?.findViewById<View>(R.id.btnAccept)?.let {
                println("host: clicks Accept on the disclaimer")
                it.performClick()
                quiet = 0
            }
            val next = shadowOf(app).nextStartedActivity ?: continue
            quiet = 0
            val name = next.component?.className ?: app.packageManager.resolveActivity(next, 0)?.activityInfo?.name
            if (name == null) {
                println("host: nothing here handles $next")
                continue
            }
            next.setClassName(app, name)
            front.pause()
            val previous = front
            front = launch(next)
            // Only newly started activities are followed. When the front activity finishes without
            // starting another, it stays in front here, whereas a device would bring back the
            // stopped one below it.
            if (previous.get().isFinishing) previous.stop().destroy() else previous.stop()
        }

        val activity = front.get()
        println("front: ${activity.javaClass.name}" + if (activity.isFinishing) " (finishing)" else "")
        show(activity.window.decorView, "${activity.javaClass.simpleName}.png")
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("dialog in front:")
            show(it.window!!.decorView, "${activity.javaClass.simpleName}-dialog.png")
        }
        println("licence stand-in was asked about: ${stubs.license.deviceIds}")
        println("sync stand-in got: ${stubs.sync.requests.map { "${it.method} ${it.body}" }}")
        println("portal stand-in streams asked for: ${stubs.xtream.streamRequests}")
    }

    private fun launch(intent: Intent): ActivityController<Activity> {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        println("host: starts ${cls.simpleName}")
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /** Lays [root] out at 1280x720, prints its visible texts and saves it as target/start/[name]. */
    private fun show(root: View, name: String) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1280, 720)
        shadowOf(Looper.getMainLooper()).idle()
        texts(root).forEach { println("  text: $it") }
        val bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(System.getProperty("basedir") ?: ".", "target/start/$name")
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  screenshot: $file")
    }

    /** True while a coroutine, Room or OkHttp worker thread is running (network IO included). */
    private fun workersBusy() = Thread.getAllStackTraces().keys.any { thread ->
        thread.state == Thread.State.RUNNABLE &&
            listOf("DefaultDispatcher-worker", "arch_disk_io", "OkHttp").any { thread.name.startsWith(it) }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
