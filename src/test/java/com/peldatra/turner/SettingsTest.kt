/*
 * Drives the settings screen and the legal-terms flow under Robolectric, with every network answer
 * coming from the stub server. Each test opens the app through shared helpers and taps bar items
 * and views. It then checks the navigation destination, saved Prefs, the URL a WebView last
 * loaded, and the tracking hits and TRACK_VHL log lines produced. The last test also edits the
 * served config to show that a changed terms value sends the next launch back to GDPRActivity.
 */
package com.peldatra.turner

import android.app.AlertDialog
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.navigation.findNavController
import com.peldatra.turner.utils.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule
    val server = ServerRule()
    private val privacyUrl = "http://127.0.0.1:18080/pages/privacy.html"

    private fun MainActivity.destination() = findNavController(R.id.my_nav_host_fragment).currentDestination!!.id

    @Test
    fun streamingSwitchShowsAndSavesPreferenceAndPageIsTracked() {
        val main = openMain()
        // Both flags start true, so one click on the switch is seen clearing both of them.
        Prefs(main).notifyOnMobile = true
        Prefs(main).asked = true
        main.tapBar(R.id.settingFragment)
        assertEquals(R.id.settingFragment, main.destination())
        val switch = main.findViewById<SwitchCompat>(R.id.streamingMobileSwitch)
        assertTrue(switch.isChecked)
        switch.performClick()
        assertFalse(Prefs(main).notifyOnMobile)
        assertFalse(Prefs(main).asked)
        adobeHit("pageName=settings")
    }

    @Test
    fun privacyOpensInfoPrivacyPageAndClickIsTracked() {
        val main = openMain()
        main.tapBar(R.id.settingFragment)
        main.findViewById<View>(R.id.privacyContainer).performClick()
        runFor(0.5)
        assertEquals(R.id.privacyFragment, main.destination())
        // Robolectric's ShadowWebView records the URL given to loadUrl without fetching any page,
        // so the test compares only that URL.
        assertEquals(privacyUrl, shadowOf(main.findViewById<WebView>(R.id.privacyWebView)).lastLoadedUrl)
        adobeHit("action=privacy")
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun tabletSettingsOverlayClosesByIconAndBeforePrivacy() {
        val main = openMain()
        // A lambda rather than a value, so each check looks the fragment up again after the clicks
        // before it.
        val overlay = { main.supportFragmentManager.findFragmentById(R.id.settingsTabletContainer) }
        main.tapBar(R.id.settingFragment)
        assertNotNull(overlay())
        main.findViewById<View>(R.id.closeIcon).performClick()
        runFor(0.5)
        assertNull(overlay())
        // Opening privacy from the overlay must both remove the overlay and navigate to
        // privacyFragment.
        main.tapBar(R.id.settingFragment)
        main.findViewById<View>(R.id.privacyContainer).performClick()
        runFor(0.5)
        assertNull(overlay())
        assertEquals(R.id.privacyFragment, main.destination())
    }

    @Test
    fun consentPreferencesStopAndResumeTracking() {
        val main = openMain()
        main.tapBar(R.id.settingFragment)
        // Each choice goes through the consent dialog and clears the log. It then leaves settings
        // through two other tabs and comes back, so the page views happen after the choice.
        fun choose(button: Int) {
            main.findViewById<View>(R.id.oneTrustContainer).performClick()
            waitFor { shownDialog() as? AlertDialog }.getButton(button).performClick()
            // Clearing here keeps log lines written before the choice out of the TRACK_VHL checks.
            ShadowLog.clear()
            main.tapBar(R.id.homeFragment)
            main.tapBar(R.id.liveVideoFragment)
            main.tapBar(R.id.settingFragment)
        }
        choose(AlertDialog.BUTTON_NEGATIVE)
        runFor(3.0)
        assertTrue(adobeHits().isEmpty())
        assertTrue(ShadowLog.getLogsForTag("TRACK_VHL").isEmpty())
        choose(AlertDialog.BUTTON_POSITIVE)
        adobeHit("pageName=settings")
        assertFalse(ShadowLog.getLogsForTag("TRACK_VHL").isEmpty())
    }

    @Test
    fun gdprOnFirstLaunchAndAfterTermsChangeOpensMainOnceAccepted() {
        val splash = launch(returning = false)
        waitFor { shownDialog() as? AlertDialog }.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Robolectric only records the Intent an activity starts, so GDPRActivity is built from
        // that Intent by hand.
        val gdpr = Robolectric.buildActivity(GDPRActivity::class.java, waitFor { shadowOf(splash).nextStartedActivity }).setup().get()
        val web = gdpr.findViewById<WebView>(R.id.gdpr_webview)
        val check = gdpr.findViewById<CheckBox>(R.id.gdpr_checkbox)
        val next = gdpr.findViewById<View>(R.id.gdpr_continue_button)
        val legal = "http://127.0.0.1:18080/pages/legal.html"
        assertEquals(legal, shadowOf(web).lastLoadedUrl)
        assertFalse(check.isEnabled || next.isEnabled)
        // The shadow WebView never loads a page, so the client's start and finish callbacks are
        // called directly; only after them may the checkbox be enabled.
        shadowOf(web).webViewClient.run { onPageStarted(web, legal, null); onPageFinished(web, legal) }
        assertTrue(check.isEnabled)
        check.performClick()
        assertTrue(next.isEnabled)
        adobeHit("accept_terms")
        check.performClick()
        assertFalse(next.isEnabled)
        check.performClick()

        val text = gdpr.findViewById<TextView>(R.id.gdpr_checkbox_text)
        (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java).single().onClick(text)
        val pane = gdpr.findViewById<View>(R.id.gdpr_secondary_container)
        assertEquals(View.VISIBLE, pane.visibility)
        assertEquals(privacyUrl, shadowOf(gdpr.findViewById<WebView>(R.id.gdpr_secondary_webview)).lastLoadedUrl)
        // Back first closes the secondary pane and must not finish the activity.
        gdpr.onBackPressed()
        assertEquals(View.GONE, pane.visibility)
        assertFalse(gdpr.isFinishing)

        next.performClick()
        assertFalse(Prefs(gdpr).firstAccess)
        assertTrue(gdpr.isFinishing)
        assertEquals(R.id.homeFragment, Robolectric.buildActivity(MainActivity::class.java, shadowOf(gdpr).nextStartedActivity).setup().get().destination())

        fun startedByNextLaunch() = launch(returning = false).let { waitFor { shadowOf(it).nextStartedActivity }.component!!.className }
        assertEquals(MainActivity::class.java.name, startedByNextLaunch())
        // The terms value is moved later and the legal page URL is emptied. The next launch must
        // then open GDPRActivity again, and with no page to load, its checkbox is enabled at once.
        server.editConfig { it.replace("\"LastUpdateLegalTerms\": \"2026-12-01", "\"LastUpdateLegalTerms\": \"2026-12-15").replace("\"{{base}}pages/legal.html\"", "\"\"") }
        val changed = waitFor { shadowOf(launch(returning = false)).nextStartedActivity }
        assertEquals(GDPRActivity::class.java.name, changed.component!!.className)
        assertTrue(Robolectric.buildActivity(GDPRActivity::class.java, changed).setup().get().findViewById<CheckBox>(R.id.gdpr_checkbox).isEnabled)
    }
}
