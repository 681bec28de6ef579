/*
 * Callbacks for clicks on game, video and show items.
 */
package com.peldatra.turner.interfaces

import com.peldatra.core.poko.Game
import com.peldatra.core.poko.Show
import com.peldatra.core.poko.VideoItem

interface OnItemsClickListener {
    /**
     * Context arguments here and in onVideoClicked default to null, so callers may omit them.
     */
    fun onGameClicked(game: Game, showSlug: String? = null)
    fun onVideoClicked(
        video: VideoItem,
        showGuid: String? = null,
        categorySlug: String? = null
    )
    fun onShowClicked(show: Show)
}
