/*
 * Collects independent top-level helpers that share no state. They pick a token string resource by
 * build type, recolor drawables, choose screen orientation, check for a tablet and detect Wi-Fi.
 * Others look up resources by name, open links in a browser, hash text to MD5 hex, choose a
 * streaming MIME type from a URL and emit repeating ticks. Several take a nullable Context and
 * return a fallback instead of failing.
 */
package com.peldatra.turner.utils

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import androidx.fragment.app.Fragment
import com.peldatra.turner.BuildConfig
import com.peldatra.turner.R
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlin.time.Duration
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

private const val MD5 = "MD5"
const val TAG = "TURNER"

fun getToken(context: Context?): String {
    // Any build type other than debug, compared ignoring case, reads the production resource; a
    // null context yields an empty string.
    return if (BuildConfig.BUILD_TYPE.equals("debug", ignoreCase = true)) {
        context?.getString(R.string.staging_token) ?: ""
    } else {
        context?.getString(R.string.production_token) ?: ""
    }
}

/**
 * Sets the color of a drawable based on its type.
 *
 * @param color The color to set, or null to leave the drawable unchanged.
 */
fun Drawable.changeBackgroundColor(color: Int?) {
    // Drawable types other than these three, and a null color, leave the drawable unchanged.
    when (this) {
        is ShapeDrawable -> {
            color?.let { paint.color = it }
        }

        is GradientDrawable -> {
            color?.let { setColor(it) }
        }

        is ColorDrawable -> {
            color?.let { this.color = it }
        }
    }
}

/**
 * Returns an ActivityInfo constant for the caller to apply: sensor landscape on tablets and sensor
 * portrait otherwise, so the sensor can still flip within that orientation.
 */
fun setOrientation(resources: Resources): Int {
    return if (resources.getBoolean(R.bool.isTablet)) {
        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    } else {
        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
    }
}

fun Context.isTablet(): Boolean {
    return resources.getBoolean(R.bool.isTablet)
}

fun isConnectedWifi(context: Context?): Boolean {
    val connectivity =
        context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            ?: return false

    // API 23 and above need the active network to be Wi-Fi and validated as having internet
    // access, not merely connected.
    return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
        connectivity.activeNetwork?.let {
            connectivity.getNetworkCapabilities(it)?.run {
                hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                        hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) &&
                        hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            }
        } ?: false
    } else {
        // Older releases fall back to the NetworkInfo connection and type check.
        val info = connectivity.activeNetworkInfo
        info != null && info.isConnected && info.type == ConnectivityManager.TYPE_WIFI
    }
}

fun Context.getStringByName(name: String): String {
    // getIdentifier returns 0 for an unknown name, and getString(0) then throws
    // Resources.NotFoundException.
    return getString(resources.getIdentifier(name, "string", packageName))
}

fun Context.getIdByName(name: String): Int {
    // Returns 0 when no id with that name exists.
    return resources.getIdentifier(name, "id", packageName)
}

fun Fragment.startBrowser(link: String) {
    // No Intent is sent for an empty link; if no app can handle the URI, startActivity throws
    // ActivityNotFoundException.
    if (link.isEmpty()) return

    val uriUrl = Uri.parse(link)
    val launchBrowser = Intent(Intent.ACTION_VIEW, uriUrl)
    startActivity(launchBrowser)
}


fun Context.startBrowser(link: String) {
    if (link.isEmpty()) return

    val uriUrl = Uri.parse(link)
    val launchBrowser = Intent(Intent.ACTION_VIEW, uriUrl)
    startActivity(launchBrowser)
}

fun md5(s: String): String {
    try {
        // Create MD5 Hash
        val digest = MessageDigest.getInstance(MD5)
        // toByteArray uses UTF-8 by default, so the same text gives the same hash on every device.
        digest.update(s.toByteArray())
        val messageDigest = digest.digest()

        // Create Hex String
        val hexString = StringBuilder()
        for (aMessageDigest in messageDigest) {
            // Masking with 0xFF turns a signed byte such as -1 into 255, giving ff rather than
            // ffffffff; the loop pads values below 16, so 10 becomes 0a and the result is always
            // 32 hex characters.
            var h = Integer.toHexString(0xFF and aMessageDigest.toInt())
            while (h.length < 2) h = "0$h"
            hexString.append(h)
        }
        return hexString.toString()
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
    }
    // Reached only when the MD5 algorithm is unavailable.
    return ""
}


fun String.getContentTypeForUrl(): String {
    return when {
        // A URL such as one ending in playlist.m3u8 is treated as HLS; anything else, including an
        // empty string, is treated as DASH.
        contains(".m3u8") || contains("=m3u8-") -> "application/x-mpegURL"
        else -> "application/dash+xml"
    }
}

/**
 * Emits once after initialDelay, then once per period; because delay starts only after emit
 * returns, the collector's processing time adds to each gap. The flow never completes, so its
 * collection must be cancelled.
 */
fun tickerFlow(period: Duration, initialDelay: Duration = Duration.ZERO): Flow<Unit> = flow {
    delay(initialDelay)
    while (true) {
        emit(Unit)
        delay(period)
    }
}
