package com.peldatra.turner.player

import android.content.Context
import android.net.Uri

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSource

class UltimatePlayerManager(
    private val context: Context,
    private val playerView: StyledPlayerView
) {
    private var player: ExoPlayer? = null
    private var adsLoader: ImaAdsLoader? = null

    fun initializePlayer() {
        // A player from an earlier call is released before the new one is built.
        releasePlayer()
        // Crear el AdsLoader
        adsLoader = ImaAdsLoader.Builder(context).build()

        // Crear el MediaSourceFactory que maneje los anuncios
        val dataSourceFactory = DefaultDataSource.Factory(context)
        // The provider lambda reads adsLoader each time it is called, so adsLoader must be
        // assigned before any media item is prepared.
        val mediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory)
            .setAdsLoaderProvider { adsLoader }
            .setAdViewProvider(playerView)

        // Configurar ExoPlayer
        player = ExoPlayer.Builder(context)
            .setMediaSourceFactory(mediaSourceFactory)
            .build()

        playerView.player = player
        // The ads loader can only be given a player after the player is built.
        adsLoader?.setPlayer(player)

        // Reemplazar con las URLs de tu video y los VAST
        val videoUrl = "https://storage.googleapis.com/gvabox/media/samples/stock.mp4"
        val adTagUrl = "https://pubads.g.doubleclick.net/gampad/ads?iu=/21775744923/external/single_ad_samples&sz=640x480&cust_params=sample_ct%3Dlinear&ciu_szs=300x250%2C728x90&gdfp_req=1&output=vast&unviewed_position_start=1&env=vp&impl=s&correlator="

        // The ads configuration makes the IMA loader fetch the VAST tag and insert its ads around
        // this content.
        val mediaItem = MediaItem.Builder()
            .setUri(Uri.parse(videoUrl))
            .setAdsConfiguration(
                MediaItem.AdsConfiguration.Builder(Uri.parse(adTagUrl)).build()
            )
            .build()

        player?.setMediaItem(mediaItem)
        player?.prepare()
        player?.playWhenReady = true
    }

    fun releasePlayer() {
        // Detach the ads loader and the view first, so neither keeps using the player after it is
        // released; the ads loader is then released too.
        adsLoader?.setPlayer(null)
        adsLoader?.release()
        playerView.player = null
        player?.release()
        player = null
    }
}
