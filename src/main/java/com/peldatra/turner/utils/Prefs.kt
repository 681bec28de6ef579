/*
 * Wraps one private SharedPreferences file, named by the build config, and exposes six typed
 * properties. Each property reads and writes under its own key from the companion object. Every
 * accessor goes through the nullable prefs, so with a null context reads return their defaults and
 * writes do nothing. Setters use apply(), which updates the in-memory values at once and writes to
 * disk in the background.
 */
package com.peldatra.turner.utils

import android.content.Context
import android.content.SharedPreferences
import com.peldatra.turner.BuildConfig

class Prefs(context: Context?) {

    /**
     * Null when the context is null; every accessor below guards it with safe calls.
     */
    private val prefs: SharedPreferences? = context?.getSharedPreferences(
        BuildConfig.PREF_NAME,
        Context.MODE_PRIVATE
    )


    /**
     * Defaults to true until false is stored, so a fresh install reads as a first access.
     */
    var firstAccess: Boolean
        get() = prefs?.getBoolean(ACCESS_TOKEN, true) ?: true
        set(firstAccess) {
            prefs?.edit()?.putBoolean(ACCESS_TOKEN, firstAccess)?.apply()
        }


    var notifyOnMobile: Boolean
        get() = prefs?.getBoolean(NOTIFY_ON_MOBILE, false) ?: false
        set(value) {
            prefs?.edit()?.putBoolean(NOTIFY_ON_MOBILE, value)?.apply()
        }


    var asked: Boolean
        get() = prefs?.getBoolean(ASKED_FIRST_TIME, false) ?: false
        set(value) {
            prefs?.edit()?.putBoolean(ASKED_FIRST_TIME, value)?.apply()
        }


    var lastUpdate: String
        get() = prefs?.getString(LAST_UPDATE, "") ?: ""
        set(value) {
            prefs?.edit()?.putString(LAST_UPDATE, value)?.apply()
        }


    var cookieID: String
        get() = prefs?.getString(COOKIE_ID, "") ?: ""
        set(value) {
            prefs?.edit()?.putString(COOKIE_ID, value)?.apply()
        }

    var sessionID: String
        get() = prefs?.getString(SESSION_ID, "") ?: ""
        set(value) {
            prefs?.edit()?.putString(SESSION_ID, value)?.apply()
        }

    companion object {
        /**
         * These key strings must stay unchanged, or values saved under the old key are no longer
         * read.
         */
        private const val ACCESS_TOKEN = "access_token"
        private const val NOTIFY_ON_MOBILE = "notify_on_mobile"
        private const val ASKED_FIRST_TIME = "asked_first_time"
        private const val LAST_UPDATE = "last_update"
        private const val COOKIE_ID = "cookie_id"
        private const val SESSION_ID = "session_id"
    }
}
