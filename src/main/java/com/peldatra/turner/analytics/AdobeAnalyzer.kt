/*
 * Forwards the analytics interface to the Adobe Mobile SDK: lifecycle collection goes through
 * Config, page views go out as states and events as actions through Analytics. onCreate hands
 * Config the context and turns on debug logging.
 */
package com.peldatra.turner.analytics

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import com.adobe.mobile.Analytics
import com.adobe.mobile.Config
import com.peldatra.analitycsmanager.IAnalyzer
import java.util.Hashtable

class AdobeAnalyzer : IAnalyzer {
    override fun collect(activity: Activity) {
        Config.collectLifecycleData(activity)
    }

    override fun pauseCollect() {
        Config.pauseCollectingLifecycleData()
    }

    override fun onCreate(context: Context) {
        Config.setDebugLogging(true)
        Config.setContext(context)
    }

    override fun onResume(activity: Activity, appName: String) {
        // These defaults stay in place when the package lookup throws, so sdkversion then reads
        // "<sdk version>:0:not set".
        var versionName = "not set"
        var versionCode = 0
        try {
            val packageManager = activity.packageManager
            versionName = packageManager.getPackageInfo(activity.packageName, 0).versionName
            versionCode = packageManager.getPackageInfo(activity.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // Joins the SDK version, app version code and version name with colons. For example,
        // versionCode 12 and name "1.3" give "<sdk>:12:1.3".
        val sdkVersion = Config.getVersion() + ":" + versionCode + ":" + versionName
        val data = Hashtable<String, Any>()
        data["appname"] = appName
        data["sdkversion"] = sdkVersion

        Config.collectLifecycleData(activity, data)
    }

    override fun onPause() {
        Config.pauseCollectingLifecycleData()
    }

    override fun trackPage(pageName: String, map: HashMap<String, String>) {
        // The SDK takes values typed Any, so the string map is copied into a new HashMap<String,
        // Any>.
        Analytics.trackState(pageName, HashMap<String, Any>(map))
    }

    override fun trackEvent(actionName: String, map: HashMap<String, String>) {
        Analytics.trackAction(actionName, HashMap<String, Any>(map))
    }
}
