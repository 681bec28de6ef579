/*
 * Feeds the MediaHeartbeat tracker its playhead in seconds and a fixed all-zero QoS object.
 * VHLManager keeps one instance per session and passes it to the tracker.
 */
package com.peldatra.turner.analytics

import com.adobe.primetime.va.simple.MediaHeartbeat
import com.adobe.primetime.va.simple.MediaObject
import com.google.android.exoplayer2.Player
import java.util.Date

class TurnerHeartbeatDelegate(
    private val delegateType: DelegateType,
    private val turnerHeartbeatListener: TurnerHeartbeatListener? = null
) : MediaHeartbeat.MediaHeartbeatDelegate {
    var player: Player? = null

    override fun getCurrentPlaybackTime(): Double =
        when (delegateType) {
            // The listener's position is divided by 1000, so 90000.0 becomes 90.0 seconds; with no
            // listener it reports 0.0.
            DelegateType.VOD -> (turnerHeartbeatListener?.getPlayerPosition() ?: 0.0) / 1000
            // Live reports epoch wall-clock seconds, not the player's position.
            DelegateType.LIVE -> Date().time.toDouble() / 1000
        }


    override fun getQoSObject(): MediaObject = MediaHeartbeat.createQoSObject(0, 0.0, 0.0, 0)

    interface TurnerHeartbeatListener {
        fun getPlayerPosition(): Double
    }

    enum class DelegateType { LIVE, VOD }
}
