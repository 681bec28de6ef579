package com.peldatra.turner

import android.app.AlertDialog
import com.microsoft.appcenter.AppCenter
import org.junit.After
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

    @After
    fun dump() { server.hits().forEach { println("HIT $it") }; ShadowLog.getLogs().filter { it.tag.startsWith("ADB") || it.tag.startsWith("ONE") || it.tag.startsWith("AppCenter") }.forEach { println("LOG ${it.tag} ${it.msg}") } }

    @Test
    fun consentSdkFailsAndRefusalAtBannerKeepsAnalyticsOff() {
        val splash = launch()
        waitFor { shownDialog() as? AlertDialog }.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertTrue(ShadowLog.getLogsForTag("ONETRUST FAILURE").single().msg.contains("cannot be reached"))
        val next = waitFor { shadowOf(splash).nextStartedActivity }
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        main.tapBar(R.id.settingFragment)
        runFor(3.0)
        assertEquals(emptyList<String>(), server.hits())
    }

    @Test
    fun lifecycleAndPageViewsReachAdobeAndAppCenterStarts() {
        val main = openMain()
        assertTrue(AppCenter.isConfigured())
        waitFor { server.hits().firstOrNull { "LaunchEvent" in it } }
        main.tapBar(R.id.showsGridFragment)
        waitFor { server.hits().firstOrNull { "pageName=shows" in it } }
    }
}
