package com.peldatra.turner

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Starts the app the way the launcher does: its MAIN/LAUNCHER intent. */
fun launch(): Activity {
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(type, intent).setup().get()
}

/**
 * Runs the main looper, letting network threads work, until [get] gives a value: for [seconds] of
 * looper time and at least half as many real seconds (a cold JVM is slow).
 */
fun <T> waitFor(seconds: Int = 20, get: () -> T?): T {
    val end = System.currentTimeMillis() + seconds * 500L
    var steps = 0
    while (steps++ < seconds * 10 || System.currentTimeMillis() < end) {
        get()?.let { return it }
        runFor(0.1)
    }
    return get() ?: throw AssertionError("nothing came in $seconds s")
}

/** Runs the main looper for [seconds] of its time, letting network threads work. */
fun runFor(seconds: Double) = repeat((seconds * 10).toInt()) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    Thread.sleep(10)
}

/** The dialog on screen now, if any. */
fun shownDialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

/**
 * Launches the app against the running stub server, accepts the consent banner and starts the
 * MainActivity that the splash asks for, as the system would.
 */
fun openMain(): MainActivity {
    val splash = launch()
    (waitFor { shownDialog() } as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    val next = waitFor { shadowOf(splash).nextStartedActivity }
    return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
}
