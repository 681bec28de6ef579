/*
 * The methods each analytics backend implements. AnalyticsHub mirrors each of them: onCreate,
 * onPause and pauseCollect always reach the backend, and the rest only with consent.
 */
package com.peldatra.analitycsmanager

import android.app.Activity
import android.content.Context

/**
 * One analytics backend that AnalyticsHub dispatches to.
 */
interface IAnalyzer {
    fun onCreate(context: Context)
    fun onResume(activity: Activity, appName: String)
    fun onPause()
    fun collect(activity: Activity)
    fun pauseCollect()
    fun trackPage(pageName: String, map: HashMap<String, String>)
    fun trackEvent(actionName: String, map: HashMap<String, String>)
}
