/*
 * Checks what a launch does, depending on what the stub server answers. The cases are the normal
 * path through the consent dialog to MainActivity's home, a 403 on config when the catalog holds a
 * geoblocked file, and config values that block access or only show a notice. Each test edits its
 * catalog copy before launching, so the launch reads the changed answer.
 */
package com.peldatra.turner

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.navigation.findNavController
import com.peldatra.core.net.ApiInterface
import com.peldatra.turner.utils.ConfigManager
import com.peldatra.turner.utils.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val server = ServerRule()

    @Test
    fun launchPlaysIntroAsksConsentAndOpensHome() {
        val splash = launch()
        val banner = waitFor { shownDialog() as? AlertDialog }
        assertEquals("Live", ConfigManager.homeLive?.title)
        // Serializing the parsed config body fails with NotSerializableException if the config
        // object, or anything it holds, is not Serializable.
        ObjectOutputStream(ByteArrayOutputStream()).writeObject(ApiInterface.create().getConfig("").execute().body())
        val cookie = Prefs(splash).cookieID
        assertTrue(cookie.isNotEmpty())
        banner.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val next = waitFor { shadowOf(splash).nextStartedActivity }
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertEquals(R.id.homeFragment, main.findNavController(R.id.my_nav_host_fragment).currentDestination!!.id)
    }

    @Test
    fun geoblockedRegionSeesGeoblockTextAndOkCloses() {
        // An empty file is enough, since the server only checks that a file named geoblocked
        // exists.
        server.catalog.resolve("geoblocked").toFile().writeText("")
        val splash = launch()
        val dialog = waitFor { shownDialog() }
        assertEquals(splash.getString(R.string.geoblock_text), dialog.findViewById<TextView>(R.id.alert_text).text.toString())
        dialog.findViewById<TextView>(R.id.alert_ok).performClick()
        assertTrue(splash.isFinishing)
    }

    @Test
    fun blockAccessShowsMessageOkOpensLinkAndCancelCloses() {
        // Each replace needs the exact spacing and null values of config.json. A pattern that is
        // not found changes nothing, and the test then fails later on the dialog text.
        server.editConfig { it.replace("\"BlockAccess\": false", "\"BlockAccess\": true").replace("\"BlockAccessMessage\": null", "\"BlockAccessMessage\": \"Aggiorna l'app\"").replace("\"BlockAccessLink\": null", "\"BlockAccessLink\": \"https://www.tvapp.example/update\"") }
        val splash = launch()
        val dialog = waitFor { shownDialog() }
        assertEquals("Aggiorna l'app", dialog.findViewById<TextView>(R.id.alert_text).text.toString())
        dialog.findViewById<TextView>(R.id.alert_ok).performClick()
        // OK opens the link as a VIEW intent but leaves the splash running, and nothing else is
        // started afterwards.
        val browser = shadowOf(splash).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://www.tvapp.example/update", browser.dataString)
        runFor(3.0)
        assertFalse(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
        // A second launch reads the same blocking config, so cancel is tried on a new dialog and
        // must finish that splash.
        val again = launch()
        waitFor { shownDialog() }.findViewById<TextView>(R.id.alert_cancel).performClick()
        assertTrue(again.isFinishing)
    }

    @Test
    fun noticeWithoutBlockHasNoCancelAndOkStartsTheApp() {
        // Only the message is set and BlockAccess stays false. The dialog is then a notice with no
        // cancel, and OK goes on to the consent dialog and then MainActivity.
        server.editConfig { it.replace("\"BlockAccessMessage\": null", "\"BlockAccessMessage\": \"Novità in arrivo\"") }
        val splash = launch()
        val dialog = waitFor { shownDialog() }
        assertEquals("Novità in arrivo", dialog.findViewById<TextView>(R.id.alert_text).text.toString())
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.alert_cancel).visibility)
        dialog.findViewById<TextView>(R.id.alert_ok).performClick()
        (waitFor { shownDialog() as? AlertDialog }).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(MainActivity::class.java.name, waitFor { shadowOf(splash).nextStartedActivity }.component!!.className)
    }
}
