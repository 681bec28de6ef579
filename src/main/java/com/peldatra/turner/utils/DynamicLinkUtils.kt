/*
 * Turns a Sharable into a Firebase Dynamic Link and shares it as plain text through a chooser.
 * Only Game and Video are accepted. sharableSwitch picks a BuildConfig path segment by type, and
 * getSharableLink receives the web base plus that segment. The builder then wraps the result with
 * Android and iOS minimum versions.
 */
package com.peldatra.turner.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.peldatra.core.poko.Game
import com.peldatra.core.poko.Sharable
import com.peldatra.core.poko.Video
import com.peldatra.turner.BuildConfig

fun Sharable.generateDynamicLink(): String{
    // FirebaseDynamicLink
    val dl = FirebaseDynamicLinks.getInstance().createDynamicLink()
        .setLink(Uri.parse(this.getSharableLink("https://www.tvapp.example${this.sharableSwitch()}")))
        .setDomainUriPrefix("https://links.app.example/")
        .setAndroidParameters(
            DynamicLink.AndroidParameters.Builder().setMinimumVersion(BuildConfig.DYN_LINK_MIN_VERSION_ANDROID)
                .build())
        .setIosParameters(DynamicLink.IosParameters.Builder("com.example.app")
            .setMinimumVersion(BuildConfig.DYN_LINK_MIN_VERSION_IOS)
            .setAppStoreId("YOUR_APP_STORE_ID").build())
        .buildDynamicLink()
    // buildDynamicLink assembles a long link locally without a network call, so this returns
    // synchronously.
    return dl.uri.toString()
}

fun Context.startDynamicLinkIntent(objToLink: Sharable) {
    val intent = Intent()
    intent.action = Intent.ACTION_SEND
    intent.putExtra(
        Intent.EXTRA_TEXT,
        objToLink.generateDynamicLink()
    )
    intent.type = "text/plain"
    this.startActivity(
        Intent.createChooser(
            intent,
            "Share with..."
        )
    )
}
/**
 * Any other Sharable subtype throws, and the exception propagates through generateDynamicLink and
 * startDynamicLinkIntent.
 */
fun Sharable.sharableSwitch() = when(this){
        is Game -> BuildConfig.DYN_LINK_GAMES
        is Video -> BuildConfig.DYN_LINK_VIDEOS
        else -> throw Exception("Implement this sharable correctly!")
    }
