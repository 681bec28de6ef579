/*
 * Declares the retrofit calls of the content API and builds a client for them. create() sets up a
 * Gson instance whose Item deserializer looks up each object's ObjectStringType in itemTypes.
 * Mixed lists in the responses therefore come back as Game, Show, VideoItem or ImageItem
 * instances. Each method returns a Call that has not run, for the caller to execute or enqueue.
 * Every create() builds a fresh Gson and Retrofit.
 */
package com.peldatra.core.net

import android.os.Handler
import android.os.Looper
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.peldatra.core.poko.AnalyticsDTO
import com.peldatra.core.poko.ConfigDTO
import com.peldatra.core.poko.Game
import com.peldatra.core.poko.GameList
import com.peldatra.core.poko.ImageItem
import com.peldatra.core.poko.Item
import com.peldatra.core.poko.ProgramDetails
import com.peldatra.core.poko.Show
import com.peldatra.core.poko.ShowsList
import com.peldatra.core.poko.VideoDetails
import com.peldatra.core.poko.VideoItem
import com.peldatra.turner.BuildConfig
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Content API, relative to BuildConfig.API_BASE_URL; each GET carries the key as ?key=.
 *   GET  config            -> ConfigDTO
 *   GET  programs          -> ShowsList
 *   GET  program?guid=     -> ProgramDetails
 *   GET  games             -> GameList
 *   GET  video?slug=       -> VideoDetails
 *   POST analytics         <- AnalyticsDTO
 * Items in lists are typed by their ObjectStringType: Game, Program, Video, Image.
 */
interface ApiInterface {

    @GET("config")
    fun getConfig(@Query("key") key: String): Call<ConfigDTO>

    @GET("programs")
    fun getProgramList(@Query("key") key: String): Call<ShowsList>

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null guid sends only the
     * key.
     */
    @GET("program")
    fun getProgramDetail(@Query("key") key: String, @Query("guid") guid: String?): Call<ProgramDetails>

    @GET("games")
    fun getGameList(@Query("key") key: String): Call<GameList>

    @GET("video")
    fun getVideoDetails(@Query("key") key: String, @Query("slug") slug: String): Call<VideoDetails>

    /**
     * The DTO is written as the JSON body by the same Gson, and Void means the response body is
     * not read.
     */
    @POST("analytics")
    fun sendAnalytics(@Body analytics: AnalyticsDTO): Call<Void>

    companion object {
        // Looks up an ObjectStringType value to get the class to build; "Program" gives Show.
        private val itemTypes = mapOf(
            "Game" to Game::class.java,
            "Program" to Show::class.java,
            "Video" to VideoItem::class.java,
            "Image" to ImageItem::class.java
        )

        fun create(): ApiInterface {
            // Registered for Item only, so deserializing a subtype inside does not recurse; an
            // unknown type stays a plain Item.
            val gson = GsonBuilder()
                .registerTypeAdapter(Item::class.java, JsonDeserializer { json, _, context ->
                    val type = json.asJsonObject.get("ObjectStringType")?.takeIf { it.isJsonPrimitive }?.asString
                    // Missing key, JSON null, or an object or array value all give a null type,
                    // which has no entry, so these objects become a plain Item with
                    // objectStringType null.
                    val itemType = itemTypes[type]
                    // Example: an object with ObjectStringType "Video" is handed back to Gson as
                    // VideoItem. An element that is not a JSON object makes asJsonObject throw,
                    // and the whole parse fails.
                    if (itemType != null) context.deserialize<Item>(json, itemType)
                    else Item().apply { objectStringType = type }
                })
                .create()
            // The converter uses the custom Gson, so the Item adapter applies to every response
            // and to the analytics body.
            return Retrofit.Builder()
                .baseUrl(BuildConfig.API_BASE_URL)
                // Callbacks run on the main thread, as on a device, also where the VM is not Dalvik.
                .callbackExecutor(Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(ApiInterface::class.java)
        }
    }
}
