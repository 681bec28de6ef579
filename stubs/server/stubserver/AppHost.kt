/*
 * Stand-in for a device: the app's host here is Robolectric. Starts the content server stand-in on
 * the catalog folder given as -Dcatalog (default stubs/data), launches the app from its
 * MAIN/LAUNCHER intent, runs the main looper, starts each activity the app asks for, and prints the
 * texts of each screen and dialog that shows, writing a PNG of each under target/screens/.
 * Run through ./run.
 */
package stubserver

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.nio.file.Paths
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {
    private var screens = 0

    @Test
    fun run() {
        val server = ContentServer(ContentServer.DEFAULT_PORT, Paths.get(System.getProperty("catalog", "stubs/data")))
        try {
            val app = RuntimeEnvironment.getApplication()
            var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
            var dialog: Dialog? = null
            while (intent != null) {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(intent.component!!.className) as Class<Activity>
                val activity = Robolectric.buildActivity(type, intent).setup().get()
                intent = null
                show(activity.window.decorView, type.simpleName)
                // Ten seconds of the app's time for each screen: the intro clip, the calls, a dialog.
                for (step in 0 until 100) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                    Thread.sleep(10)
                    val latest = ShadowDialog.getLatestDialog()
                    if (latest != null && latest !== dialog && latest.isShowing) {
                        dialog = latest
                        show(latest.window!!.decorView, "dialog")
                    }
                    intent = shadowOf(activity).nextStartedActivity?.takeIf { it.component != null }
                    if (intent != null) break
                }
            }
        } finally {
            server.stop()
        }
    }

    private fun show(view: View, name: String) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 480, 800)
        val bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/${++screens}-$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screen $screens: $name ($file)")
        texts(view).forEach { println("   $it") }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
