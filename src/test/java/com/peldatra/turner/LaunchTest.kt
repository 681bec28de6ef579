package com.peldatra.turner

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun withoutServerSplashShowsNetworkError() {
        val splash = launch()
        val dialog = waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        assertEquals(splash.getString(R.string.network_error), dialog.findViewById<TextView>(R.id.alert_text).text.toString())
        dialog.findViewById<TextView>(R.id.alert_ok).performClick()
        assertTrue(splash.isFinishing)
    }

    companion object {
        /** Starts the app the way the launcher does: its MAIN/LAUNCHER intent. */
        fun launch(): Activity {
            val app = RuntimeEnvironment.getApplication()
            val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            return Robolectric.buildActivity(type, intent).setup().get()
        }

        /** Runs the main looper, letting network threads work, until [get] gives a value. */
        fun <T> waitFor(seconds: Int = 20, get: () -> T?): T {
            repeat(seconds * 10) {
                get()?.let { return it }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(10)
            }
            return get() ?: throw AssertionError("nothing came in $seconds s")
        }
    }
}
