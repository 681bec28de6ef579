/*
 * Builds a retrofit client whose one call fetches an XML document and parses it into MPD with
 * Simple XML. Retrofit.Builder needs a base URL, but an absolute @Url replaces it; a relative url
 * would resolve against API_BASE_URL.
 */
package com.peldatra.core.net

import android.os.Handler
import android.os.Looper
import com.peldatra.core.xml.MPD
import com.peldatra.turner.BuildConfig
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.simplexml.SimpleXmlConverterFactory
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * Reads a DASH manifest from its full URL. Non-strict, so manifest parts the xml classes do not
 * model are skipped.
 */
interface XMLApiInterface {

    @GET
    fun getManifest(@Url url: String): Call<MPD>

    companion object {
        fun create(): XMLApiInterface {
            return Retrofit.Builder()
                .baseUrl(BuildConfig.API_BASE_URL)
                // Callbacks run on the main thread, as on a device, also where the VM is not Dalvik.
                .callbackExecutor(Handler(Looper.getMainLooper())::post)
                .addConverterFactory(SimpleXmlConverterFactory.createNonStrict())
                .build()
                .create(XMLApiInterface::class.java)
        }
    }
}
