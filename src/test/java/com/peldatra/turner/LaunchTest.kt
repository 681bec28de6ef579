/*
 * Checks that, with no stub server running, the splash shows the network-error dialog and that its
 * OK button finishes the splash.
 */
package com.peldatra.turner

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun withoutServerSplashShowsNetworkError() {
        // This class has no ServerRule, so the splash's requests have nothing to reach.
        val splash = launch()
        val dialog = waitFor { shownDialog() }
        assertEquals(splash.getString(R.string.network_error), dialog.findViewById<TextView>(R.id.alert_text).text.toString())
        dialog.findViewById<TextView>(R.id.alert_ok).performClick()
        assertTrue(splash.isFinishing)
    }
}
