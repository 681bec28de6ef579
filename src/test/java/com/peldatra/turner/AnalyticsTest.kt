/*
 * Robolectric tests of analytics start-up. Refusing at the splash dialog while its service is
 * unreachable must keep any hits from being recorded, even after navigation. A normal start must
 * configure AppCenter and record a shows page view after a bar tap.
 */
package com.peldatra.turner

import android.app.AlertDialog
import com.microsoft.appcenter.AppCenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    @get:Rule
    val server = ServerRule()

    @Test
    fun consentSdkFailsAndRefusalAtBannerKeepsAnalyticsOff() {
        val splash = launch()
        waitFor { shownDialog() as? AlertDialog }.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // single() fails unless exactly one line was logged under that tag.
        assertTrue(ShadowLog.getLogsForTag("ONETRUST FAILURE").single().msg.contains("cannot be reached"))
        val next = waitFor { shadowOf(splash).nextStartedActivity }
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        main.tapBar(R.id.settingFragment)
        runFor(3.0)
        // Three seconds after the settings tap, the list of recorded hits must still be empty.
        assertEquals(emptyList<String>(), adobeHits())
    }

    @Test
    fun pageViewsReachAdobeAndAppCenterStarts() {
        val main = openMain()
        assertTrue(AppCenter.isConfigured())
        main.tapBar(R.id.showsGridFragment)
        adobeHit("pageName=shows")
    }
}
