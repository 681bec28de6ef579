/*
 * Wraps one PlayerManager and the ExoPlayer that its init places on the given view, and hands that
 * player each media source to prepare. The constructor sets up a player at once. release drops it,
 * and play does nothing until setUpPlayer runs again.
 */
package com.peldatra.turner.player

import android.content.Context
import android.util.Pair
import android.view.View

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.peldatra.exolibrary.PlayPauseListener
import com.peldatra.exolibrary.PlayerAnalyticsListener
import com.peldatra.exolibrary.PlayerManager

/**
 * Runs the player through PlayerManager, which reports play, pause, buffering, end and analytics
 * and drives the audio and subtitle buttons; idle is reported here. PlayerManager gets no urls:
 * its sources carry neither side-loaded subtitles nor DRM, so the media source built by AdsWrapper
 * is played on its player. After release, setUpPlayer gives a fresh player on the same view.
 */
class VideoPlayerManager(
    private val context: Context,
    private val playerView: StyledPlayerView,
    audioView: View? = null,
    subsView: View? = null,
    private val playPauseListener: PlayPauseListener? = null,
    analyticsListener: PlayerAnalyticsListener? = null
) {
    /**
     * One PlayerManager serves the object's whole life: each setUpPlayer re-inits this same
     * instance, and release tears it down before the next init.
     */
    private val manager = PlayerManager(context, emptyList<Pair<String, String>>(), null, playPauseListener, audioView, subsView, analyticsListener)
    /**
     * Non-null from construction, because init calls setUpPlayer, until release clears it.
     */
    private var player: ExoPlayer? = null

    init {
        setUpPlayer()
    }

    fun getPlayer(): ExoPlayer? = player

    /** The current player, or a new one joined to PlayerManager as at first when released. */
    fun setUpPlayer(): ExoPlayer = player ?: run {
        // The cast below takes whatever player init put on playerView, and it throws if the view
        // holds none or holds a player that is not an ExoPlayer.
        manager.init(context, playerView, true)
        (playerView.player as ExoPlayer).also {
            player = it
            // The listener is added only when a new player is made, so one player never gets two
            // idle listeners.
            it.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    if (playbackState == Player.STATE_IDLE) {
                        playPauseListener?.onPlayerIdle()
                    }
                }
            })
        }
    }

    fun play(mediaSource: MediaSource) {
        // Both calls are skipped after release; prepare makes the player load the source just set.
        player?.setMediaSource(mediaSource)
        player?.prepare()
    }

    fun togglePlayer(play: Boolean) {
        manager.togglePlayer(play)
    }

    fun stopHandler() {
        manager.stopHandler()
    }

    fun release() {
        // The manager goes first; clearing player then makes getPlayer return null and lets
        // setUpPlayer build a fresh player.
        manager.release()
        player = null
    }
}
