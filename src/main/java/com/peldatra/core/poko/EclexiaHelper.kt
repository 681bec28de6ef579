/*
 * Fills an AnalyticsDTO from playback details, stamps it with the current time and posts it
 * through a newly created ApiInterface client. enqueue returns at once. Both callbacks are empty,
 * so neither an HTTP error nor a network failure reaches the caller.
 */
package com.peldatra.core.poko

import com.peldatra.core.net.ApiInterface
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Sends one player event to the analytics endpoint; the outcome is ignored.
 */
object EclexiaHelper {

    fun fireAnalytics(
        event: Int,
        videoId: String,
        duration: String,
        categoriesIds: String,
        isLive: Boolean,
        cookieId: String,
        sessionId: String,
        userAgent: String,
        userIp: String,
        deviceId: String
    ) {
        val dto = AnalyticsDTO().apply {
            this.event = event
            objectID = videoId
            // Passed through as the caller's text; nothing here parses or checks it.
            durationSeconds = duration
            categoriesIDS = categoriesIds
            // Only the flag decides: true gives "live", false gives "vod".
            objectType = if (isLive) "live" else "vod"
            cookieGUID = cookieId
            sessionGUID = sessionId
            this.userAgent = userAgent
            ip = userIp
            deviceID = deviceId
            // Epoch milliseconds taken when the DTO is built, written as decimal text.
            absoluteTime = System.currentTimeMillis().toString()
        }
        ApiInterface.create().sendAnalytics(dto).enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {}
            override fun onFailure(call: Call<Void>, t: Throwable) {}
        })
    }
}
