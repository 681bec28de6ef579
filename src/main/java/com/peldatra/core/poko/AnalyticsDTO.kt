/*
 * Carries one analytics record as a flat, mutable object whose fields Gson writes under the
 * capitalized keys given in each SerializedName annotation. Nearly all values are kept as strings,
 * including numeric-looking ones such as Bitrate and DurationSeconds, so any number formatting has
 * to happen before they are assigned.
 */
package com.peldatra.core.poko

import com.google.gson.annotations.SerializedName

/**
 * Has no constructor parameters: create it empty and set only the fields a given event needs.
 */
class AnalyticsDTO {

    @SerializedName("AbsoluteTime")
    var absoluteTime: String? = null

    @SerializedName("Bitrate")
    var bitrate: String? = null

    @SerializedName("CategoriesIDS")
    var categoriesIDS: String? = null

    @SerializedName("ContributingPublisherID")
    var contributingPublisherID: String? = null

    @SerializedName("CookieGUID")
    var cookieGUID: String? = null

    @SerializedName("DeviceID")
    var deviceID: String? = null

    @SerializedName("DisplayedSeconds")
    var displayedSeconds: String? = null

    @SerializedName("DisplayedSecondsList")
    var displayedSecondsList: String? = null

    @SerializedName("DistributingPublisherID")
    var distributingPublisherID: String? = null

    @SerializedName("DurationSeconds")
    var durationSeconds: String? = null

    @SerializedName("ErrorType")
    var errorType: String? = null

    /**
     * Unlike every other field, event is a non-null Int that starts at 0, so a record whose event
     * is never set still carries 0 rather than leaving the key out.
     */
    @SerializedName("Event")
    var event: Int = 0

    @SerializedName("IDPlayer")
    var idPlayer: String? = null

    @SerializedName("IP")
    var ip: String? = null

    @SerializedName("Location")
    var location: String? = null

    @SerializedName("MediaServiceGUID")
    var mediaServiceGUID: String? = null

    @SerializedName("MediaServiceID")
    var mediaServiceID: String? = null

    @SerializedName("ObjectID")
    var objectID: String? = null

    @SerializedName("ObjectType")
    var objectType: String? = null

    /**
     * PlayerType, SyndicationID, TotalItems and ViewedItem are nullable Ints: they serialize as
     * JSON numbers when set and, with Gson's default settings, are left out when null.
     */
    @SerializedName("PlayerType")
    var playerType: Int? = null

    @SerializedName("ProgressiveDetail")
    var progressiveDetail: String? = null

    @SerializedName("ProgressivePlay")
    var progressivePlay: String? = null

    @SerializedName("Referrer")
    var referrer: String? = null

    @SerializedName("RelativeTime")
    var relativeTime: String? = null

    @SerializedName("SessionGUID")
    var sessionGUID: String? = null

    @SerializedName("SyndicationID")
    var syndicationID: Int? = null

    @SerializedName("TotalItems")
    var totalItems: Int? = null

    @SerializedName("UserAgent")
    var userAgent: String? = null

    @SerializedName("ViewedItem")
    var viewedItem: Int? = null

}
