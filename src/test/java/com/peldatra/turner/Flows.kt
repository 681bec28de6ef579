/*
 * Drives the app under Robolectric the way a user would. launch builds the entry activity from a
 * real launcher or link intent. openMain and startMain go past the consent dialog into
 * MainActivity. The other helpers tap, wait and read analytics logs. Waiting steps the main looper
 * in 100 ms slices with a short real sleep after each, so both posted UI work and background
 * network threads move forward.
 */
package com.peldatra.turner

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.peldatra.turner.utils.Prefs
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/**
 * Starts the app the way the launcher does (its MAIN/LAUNCHER intent) or, given [data], as a tapped link does.
 * A [returning] user has accepted the legal terms before; a new one is shown GDPRActivity after the consent banner.
 */
fun launch(data: Uri? = null, returning: Boolean = true): Activity {
    val app = RuntimeEnvironment.getApplication()
    // Setting firstAccess to false is what makes the user count as returning; otherwise the stored
    // value is left as it is.
    if (returning) Prefs(app).firstAccess = false
    // A tapped link comes as the VIEW intent that the system delivers to the activity that takes it.
    val intent = if (data == null) app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        else Intent(Intent.ACTION_VIEW, data).addCategory(Intent.CATEGORY_BROWSABLE).let { it.setComponent(it.resolveActivity(app.packageManager)) }
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** Runs the main looper, letting network threads work, until [get] gives a value (at most [seconds] of real time). */
fun <T> waitFor(seconds: Int = 20, get: () -> T?): T {
    val end = System.currentTimeMillis() + seconds * 1000
    while (System.currentTimeMillis() < end) {
        get()?.let { return it }
        runFor(0.1)
    }
    // One last look after the deadline, so a value that arrives during the final slice is not
    // lost.
    return get() ?: throw AssertionError("nothing came in $seconds s")
}

/** Runs the main looper for [seconds] of its time, letting network threads work. */
fun runFor(seconds: Double) = repeat((seconds * 10).toInt()) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    // The short real sleep gives worker threads time to post their results before the next step.
    Thread.sleep(10)
}

/** The dialog on screen now, if any. */
fun shownDialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

/**
 * Launches the app against the running stub server as a returning user, accepts the consent banner and starts the
 * MainActivity that the splash asks for, as the system would.
 */
fun openMain(): MainActivity = startMain().get()

/** As [openMain], keeping the controller through which a test turns the device. */
fun startMain(): ActivityController<MainActivity> {
    val splash = launch()
    (waitFor { shownDialog() } as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    // Robolectric records the activity the splash asks for rather than starting it, so the
    // activity is built here from that intent.
    val next = waitFor { shadowOf(splash).nextStartedActivity }
    return Robolectric.buildActivity(MainActivity::class.java, next).setup()
}

/** The user leaves the app (home button, another app) and comes back to it. */
fun ActivityController<MainActivity>.leaveAndComeBack(): ActivityController<MainActivity> = pause().stop().restart().start().resume()

/** Taps the bottom bar item that leads to [destination]. */
fun MainActivity.tapBar(destination: Int) {
    findViewById<android.view.View>(R.id.bottomNavigationContainer).findViewWithTag<android.view.View>(destination).performClick()
    runFor(0.5)
}

/**
 * The analytics hits the Adobe library has built and queued, read from its debug log: under
 * Robolectric its sender posts none of them to the stub server.
 */
fun adobeHits() = ShadowLog.getLogsForTag("ADBMobile").map { it.msg }.filter { "Request Queued" in it }

/** Waits for a queued Adobe hit that contains [text]. */
fun adobeHit(text: String) = waitFor { adobeHits().firstOrNull { text in it } }
