/*
 * Holds one ConfigDTO in memory and serves parts of it: home content, prerolls per device type,
 * legal texts and ad unit strings built as baseUrl plus a path. saveConfig replaces the held
 * object, and until it is called the nullable getters return null. Several preroll and ad getters
 * fall back from a specific field to a general one. isLegalTermUpdated compares the config's
 * legal-terms timestamp with the one kept in Prefs, storing the new one in the same call.
 */
package com.peldatra.turner.utils

import android.content.Context
import android.util.Log
import com.peldatra.core.poko.ConfigDTO
import com.peldatra.core.poko.HomeImage
import com.peldatra.core.poko.HomeLiveDTO
import com.peldatra.core.poko.Show
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

object ConfigManager {

    /**
     * Only saveConfig writes this, and nothing here persists it, so it lasts only as long as this
     * object in the running process.
     */
    private var config: ConfigDTO? = null

    /*
    SAVE
     */
    fun saveConfig(configDTO: ConfigDTO){
        config = configDTO
    }

    val homePrograms: List<Show>? get() {
        return config?.homeShows
    }

    val homeImage: HomeImage? get() {
        return config?.homeImage
    }

    val dashLive: String? get() {
        return config?.homeLive?.publishUrlStreamingDash
    }

    val homeLive: HomeLiveDTO? get() {
        return config?.homeLive
    }
    val homeId: String? get() {
        return config?.homeLive?.guid
    }


    fun getPrerollLive(isTablet: Boolean): String? {
        return if (isTablet){
            config?.ADV?.prerollLiveTablet
        }else config?.ADV?.prerollLivePhone
    }

    /**
     * Picks the home-specific preroll for the device type and falls back to the live preroll of
     * the same type; for a tablet with prerollLiveHomeTablet null, the result is
     * prerollLiveTablet.
     */
    fun getPrerollHomeLive(isTablet: Boolean): String? {
        return (if (isTablet){
            config?.ADV?.prerollLiveHomeTablet
        } else config?.ADV?.prerollLiveHomePhone) ?: getPrerollLive(isTablet)
    }

    fun getPrerollVod(isTablet: Boolean): String? {
        return if (isTablet){
            config?.ADV?.prerollVideoTablet
        }else config?.ADV?.prerollVideoPhone
    }

    fun getPrerollGame(isTablet: Boolean): String? {
        return if (isTablet){
            config?.ADV?.prerollGameTablet
        }else config?.ADV?.prerollGamePhone
    }

    val firstAccessLegal: String? get() {
        return config?.firstAccessLegal
    }

    /*
    PRIVACY
     */
    val privacyPolicy: String? get() {
        return config?.info?.infoPrivacy
    }

    fun getTerms(): String? {
        return config?.info?.terminiCondizioni
    }

    fun getCookie(): String? {
        return config?.info?.cookie
    }

    @Throws(ParseException::class)
    fun isLegalTermUpdated(context: Context): Boolean {
        val prefs = Prefs(context)
        val storedDate = prefs.lastUpdate
        // The new value is written before any parsing, so a ParseException below still leaves it
        // saved, and a second call with an unchanged config compares equal values and returns
        // false.
        prefs.lastUpdate = config?.lastUpdateLegalTerms.toString()
        // With no stored date nothing is parsed and the terms count as unchanged.
        if(storedDate.isEmpty()){
            return false
        }
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS", Locale.getDefault())
        val date1 = sdf.parse(config?.lastUpdateLegalTerms)
        val date2 = sdf.parse(storedDate)

        Log.d("LEGAL","LEGAL SAVE $storedDate")
        Log.d("LEGAL","LEGAL ${config?.lastUpdateLegalTerms}")

        // Compares epoch milliseconds, so a difference in either direction counts as updated.
        return date1.time != date2.time
    }


    /*
    ADV
     */
    fun getAdIdHome(): String {
        val baseUrl = config?.ADV?.baseUrl
        val path = config?.ADV?.pathHome
        return "$baseUrl$path"
    }

    fun getAdIdShows(): String {
        val baseUrl = config?.ADV?.baseUrl
        // Falls back to the generic path when pathShows is null; getAdIdEpisodes does the same
        // with pathEpisodes, while getAdIdHome, getAdIdProgramDetails and getAdIdGames have no
        // fallback.
        val path =config?.ADV?.pathShows ?: config?.ADV?.path
        return "$baseUrl$path"
    }

    fun getAdIdEpisodes(): String {
        val baseUrl = config?.ADV?.baseUrl
        val path = config?.ADV?.pathEpisodes ?: config?.ADV?.path
        return "$baseUrl$path"
    }

    fun getAdIdProgramDetails(): String {
        val baseUrl = config?.ADV?.baseUrl
        val path = config?.ADV?.pathEpisodes
        return "$baseUrl$path"
    }

    private fun getAdHome(): String {
        val path = config?.ADV?.pathHome
        // Appends pathHome to baseUrl when it is present, otherwise the generic path.
        return path?.let {
            "" + config?.ADV?.baseUrl + path
        } ?: ""  + config?.ADV?.baseUrl + config?.ADV?.path
    }

    fun getAdIdGames(): String {
        val baseUrl = config?.ADV?.baseUrl
        val path = config?.ADV?.pathGames
        return "$baseUrl$path"
    }

    fun getAdIdHomeInterstitial() = getAdHome()

    /**
     * Same string as getAdIdProgramDetails, recomputed on every read.
     */
    val adIdInterstitial get() = getAdIdProgramDetails()

    fun getUserIp(): String{
        // Gives an empty string instead of null when there is no config or no IP.
        return config?.userIP ?: ""
    }
}
