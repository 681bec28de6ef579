/*
 * Shows a mixed list of BaseItem subtypes in a RecyclerView. getItemViewType maps each item's
 * runtime type, plus the isGameSquared flag, to a view-type constant; onCreateViewHolder inflates
 * the matching layout and holder; onBindViewHolder casts the item back and hands it to a bind
 * method. The bind methods load images with Glide, show or hide titles, and send clicks to
 * OnItemsClickListener or to the browser. Banner rows share the mutable itemPosition counter and
 * bannerUsedPositions list, which give each adapter position a fixed ad slot number. Some
 * thumbnail URLs are rewritten by swapping '/'-separated path segments for sizes derived from the
 * screen width.
 */
package com.peldatra.turner.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.peldatra.core.poko.BannerItem
import com.peldatra.core.poko.BaseItem
import com.peldatra.core.poko.EmptyItem
import com.peldatra.core.poko.Game
import com.peldatra.core.poko.ImageItem
import com.peldatra.core.poko.Show
import com.peldatra.core.poko.VideoItem
import com.peldatra.core.utils.gone
import com.peldatra.core.utils.getScreenWidth
import com.peldatra.core.utils.visible
import com.peldatra.turner.R
import com.peldatra.turner.interfaces.OnItemsClickListener
import com.peldatra.turner.utils.createAdBanner
import com.peldatra.turner.utils.isTablet
import com.peldatra.turner.utils.startBrowser

/**
 * isGameSquared switches games and images to the square layouts. isShowDetail widens banners on
 * tablets. title is only checked for null before video clicks are forwarded.
 */
class ItemAdapter(
    private val clickListener: OnItemsClickListener,
    private val isGameSquared: Boolean,
    private val title: String? = "",
    private val isShowDetail: Boolean = false
) : RecyclerView.Adapter<ItemAdapter.BaseViewHolder>() {

    /**
     * categorySlug, showSlug and showGuid are read only when a click happens, so the caller can
     * set them at any time before the user taps.
     */
    var categorySlug: String? = null
    var showSlug: String? = null
    var showGuid: String = ""

    /**
     * Next ad slot number to hand to a banner position that has not been bound before; it starts
     * at 1.
     */
    var itemPosition = 1
    /**
     * Banner positions in the order they were first bound. While only bindBanner changes this list
     * and itemPosition, index + 1 equals the slot number first given to that position.
     */
    val bannerUsedPositions = mutableListOf<Int>()

    /**
     * A plain property with no custom setter, so assigning a new list does not notify the
     * RecyclerView by itself.
     */
    var itemList: List<BaseItem> = emptyList()

    /**
     * Unknown item types yield -1, which onCreateViewHolder sends to its else branch.
     */
    override fun getItemViewType(position: Int): Int {
        val item = itemList[position]
        return when {
            item is Game -> {
                if (isGameSquared) GAME_SQUARE_VIEW_TYPE
                else GAME_VIEW_TYPE
            }
            item is Show -> PROGRAM_VIEW_TYPE
            item is VideoItem -> VIDEO_VIEW_TYPE
            item is ImageItem -> {
                if (isGameSquared) IMAGE_SQUARE_VIEW_TYPE
                else IMAGE_VIEW_TYPE
            }
            item is BannerItem -> BANNER_VIEW_TYPE
            item is EmptyItem -> EMPTY_VIEW_TYPE
            else -> -1
        }
    }

    /**
     * Each layout is inflated with attachToRoot false because RecyclerView attaches the holder's
     * view itself.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder {
        return when (viewType) {
            GAME_VIEW_TYPE -> {
                GameViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.game_item, parent, false)
                )
            }
            PROGRAM_VIEW_TYPE -> {
                ProgramViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.program_item, parent, false)
                )
            }
            GAME_SQUARE_VIEW_TYPE -> {
                GameSquareViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.game_square_item, parent, false)
                )
            }
            IMAGE_VIEW_TYPE -> {
                ImageViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.image_item, parent, false)
                )
            }
            VIDEO_VIEW_TYPE -> {
                VideoViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.video_item, parent, false)
                )
            }
            // Square images reuse the square game layout, which is why ImageSquareViewHolder looks
            // up R.id.gameImage.
            IMAGE_SQUARE_VIEW_TYPE -> {
                ImageSquareViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.game_square_item, parent, false)
                )
            }
            BANNER_VIEW_TYPE -> {
                BannerViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.banner_item, parent, false)
                )
            }
            EMPTY_VIEW_TYPE -> {
                EmptyViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.empty_item, parent, false)
                )
            }
            else -> {
                GameViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.game_square_item, parent, false)
                )
            }
        }
    }

    /**
     * context is captured once from itemView and is used for Glide requests and screen-width
     * lookups.
     */
    open class BaseViewHolder(open val mView: View) : RecyclerView.ViewHolder(mView) {
        val context: Context = itemView.context
    }

    override fun getItemCount() = itemList.size

    /**
     * Precondition: the item at position must still have the type that produced this holder's view
     * type, or the cast below throws ClassCastException.
     */
    override fun onBindViewHolder(
        holder: BaseViewHolder,
        position: Int
    ) {
        val item = itemList[position]

        when (holder) {
            is GameViewHolder -> {
                bindGame(item as Game, holder)
            }
            is GameSquareViewHolder -> {
                bindSquareGame(item as Game, holder)
            }
            is ProgramViewHolder -> {
                bindProgram(item as Show, holder)
            }
            is VideoViewHolder -> {
                bindVideo(item as VideoItem, holder)
            }
            is ImageViewHolder -> {
                bindImage(item as ImageItem, holder)
            }
            is ImageSquareViewHolder -> {
                bindSquareImage(item as ImageItem, holder)
            }
            is BannerViewHolder -> {
                bindBanner(item as BannerItem, holder, position)
            }

            is EmptyViewHolder -> { bindEmpty() }
        }
    }

    inner class GameViewHolder(override val mView: View) : BaseViewHolder(mView) {
        val gameImage: ImageView = mView.findViewById(R.id.gameImage)
        val itemTitle: TextView = mView.findViewById(R.id.itemTitle)
    }

    inner class GameSquareViewHolder(override val mView: View) : BaseViewHolder(mView) {
        val gameImage: ImageView = mView.findViewById(R.id.gameImage)
    }

    class ProgramViewHolder(override val mView: View) : BaseViewHolder(mView) {
        val programImage: ImageView = mView.findViewById(R.id.programImage)
    }

    class VideoViewHolder(override val mView: View) : BaseViewHolder(mView) {
        val videoImage: ImageView = mView.findViewById(R.id.videoImage)
        val itemTitle: TextView = mView.findViewById(R.id.itemTitle)
    }

    class ImageViewHolder(override val mView: View) : BaseViewHolder(mView) {
        val imageImage: ImageView = mView.findViewById(R.id.imageImage)
        val imageTitle: TextView = mView.findViewById(R.id.imageTitle)
    }

    inner class ImageSquareViewHolder(override val mView: View) : BaseViewHolder(mView) {
        val imageImage: ImageView = mView.findViewById(R.id.gameImage)
    }

    class BannerViewHolder(override val mView: View) : BaseViewHolder(mView) {
        val bannerView: FrameLayout = mView.findViewById(R.id.ad_container)
    }

    class EmptyViewHolder(override val mView: View) : BaseViewHolder(mView) {
    }

    /**
     * The title is shown only when it is non-null, non-empty and hideTitle is false. Visibility is
     * set on every bind because a recycled holder keeps its earlier state.
     */
    private fun bindGame(
        game: Game,
        holder: GameViewHolder,
    ) {
        Glide.with(holder.context).load(game.url)
            .into(holder.gameImage)

        holder.itemTitle.text = game.title
        if (game.title != null && game.title?.isEmpty() != true && !game.hideTitle) {
            holder.itemTitle.visible()
            holder.itemTitle.text = game.title
        } else holder.itemTitle.gone()

        holder.itemView.setOnClickListener {
            // Only the non-square game row passes showSlug with the click.
            clickListener.onGameClicked(game, showSlug)
        }
    }

    private fun bindProgram(
        show: Show,
        holder: ProgramViewHolder,
    ) {
        // The show thumbnail is resized to a quarter of the screen width in a 6:9 ratio before
        // loading.
        Glide.with(holder.context).load(replaceDimens6_9(holder.context, show.thumbnail))
            .into(holder.programImage)

        holder.itemView.setOnClickListener {
            clickListener.onShowClicked(show)
        }
    }

    private fun bindSquareGame(
        game: Game,
        holder: GameSquareViewHolder,
    ) {
        Glide.with(holder.context).load(game.url)
            .into(holder.gameImage)

        holder.itemView.setOnClickListener {
            clickListener.onGameClicked(game)
        }
    }

    private fun bindVideo(
        video: VideoItem,
        holder: VideoViewHolder,
    ) {
        Glide.with(holder.context).load(replaceDimens16_9(holder.context, video.thumbnail))
            .into(holder.videoImage)

        // isNullOrBlank already covers the null and empty cases, so the title is hidden for any
        // blank text or when hideTitle is set.
        if (video.title.isNullOrEmpty() || video.title.isNullOrBlank() || video.hideTitle)
            { holder.itemTitle.gone() } else {
                holder.itemTitle.visible()
                holder.itemTitle.text = video.title
            }

        holder.itemView.setOnClickListener {
            // The listener fires unless null was passed explicitly for title, because title
            // defaults to "".
            title?.let { clickListener.onVideoClicked(video, showGuid, categorySlug) }
        }
    }

    private fun bindImage(
        image: ImageItem,
        holder: ImageViewHolder,
    ) {
        Glide.with(holder.context).load(image.url)
            .into(holder.imageImage)

        holder.imageTitle.text = image.title
        if (image.title != null && image.title?.isEmpty() != true && !image.hideTitle) {
            holder.imageTitle.visible()
            holder.imageTitle.text = image.title
        } else holder.imageTitle.gone()

        holder.itemView.setOnClickListener {
            // When link is null, tapping the item does nothing. The clicked view's context starts
            // the browser.
            image.link?.let { link -> it.context.startBrowser(link) }
        }
    }

    private fun bindSquareImage(
        image: ImageItem,
        holder: ImageSquareViewHolder,
    ) {
        Glide.with(holder.context).load(image.url)
            .into(holder.imageImage)

        holder.itemView.setOnClickListener {
            image.link?.let { link -> it.context.startBrowser(link) }
        }
    }

    private fun bindBanner(
        banner: BannerItem,
        holder: BannerViewHolder,
        position: Int
    ) {
        // A position seen before keeps the ad slot number it was first given
        val currentCount: Int = if (!bannerUsedPositions.contains(position)) {
            // Example: banners at positions 4 and 9 bound in that order get slots 1 and 2. Binding
            // position 4 again finds index 0 and reuses slot 1 without advancing itemPosition.
            val count = itemPosition
            bannerUsedPositions.add(position)
            itemPosition++
            count
        } else {
            bannerUsedPositions.indexOf(position) + 1
        }

        val adView = createAdBanner(banner,
            holder.mView.context,
            currentCount
        )
        // A recycled holder still holds the ad it was bound with before.
        holder.bannerView.removeAllViews()
        holder.bannerView.addView(adView)
        // isShowDetail is fixed per adapter, so this branch runs either for every banner holder or
        // for none.
        if (isShowDetail && holder.mView.context.isTablet()) {
            holder.bannerView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            holder.bannerView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    private fun bindEmpty() {
    }

    /**
     * Replaces the first literal occurrence of the segment at index 4 (the leading "https:" and
     * the empty string count as segments) with a third of the screen width. This requires at least
     * five segments.
     */
    private fun replaceWidth(context: Context, imageUrl: String?): String? {
        val arr = imageUrl?.split("/")

        return if (arr != null) {
            imageUrl!!.replaceFirst(arr[4], (context.getScreenWidth() / 3).toString())
        } else imageUrl
    }

    /**
     * With orientation 0 (the default), the segment at index 8 is replaced by "WxH". Example:
     * screen width 1080 turns "/640x360/" into "/1080x607/". With orientation 1, the segments at
     * indexes 4 and 5 become "/W/H/". Too few segments returns the URL unchanged.
     */
    private fun replaceDimens16_9(context: Context, imageUrl: String?, orientation: Int = 0): String? {
        val arr = imageUrl?.split("/")

        return if (arr != null && arr.size > (if (orientation == 1) 5 else 8)) {
            val scaleWidth = context.getScreenWidth()
            // Integer division truncates: 1080 * 9 / 16 gives 607, not 607.5.
            val scaleHeight = scaleWidth.times(9) / 16
            val parts: String = if (orientation == 1) {
                "/" + arr[4] + "/" + arr[5] + "/"
            } else {
                "/" + arr[8] + "/"
            }

            val newWidthPart: String = if (orientation == 1) {

                "/" + scaleWidth + "/"
            } else {

                "/" + scaleWidth+ "x"
            }

            // replaceFirst with String arguments is a literal replace of the first match anywhere
            // in the URL, not necessarily at the segment position.
            imageUrl!!.replaceFirst(parts, newWidthPart + scaleHeight + "/")
        } else imageUrl
    }

    private fun replaceDimens6_9(context: Context, imageUrl: String?): String? {
        val arr = imageUrl?.split("/")

        return if (arr != null && arr.size > 5) {
            val scaleWidth = context.getScreenWidth() / 4
            val scaleHeight = scaleWidth.times(9) / 6
            val parts: String = "/" + arr[4] + "/" + arr[5] + "/"
            val newWidthPart: String = "/$scaleWidth/"

            imageUrl!!.replaceFirst(parts, newWidthPart + scaleHeight + "/")
        } else imageUrl
    }

    /**
     * The view-type values only need to be distinct from each other and from the -1 used for
     * unknown items.
     */
    companion object {

        const val GAME_SQUARE_VIEW_TYPE = 0
        const val PROGRAM_VIEW_TYPE = 1
        const val VIDEO_VIEW_TYPE = 2
        const val GAME_VIEW_TYPE = 3
        const val IMAGE_VIEW_TYPE = 4
        const val BANNER_VIEW_TYPE = 6
        const val EMPTY_VIEW_TYPE = 7
        const val IMAGE_SQUARE_VIEW_TYPE = 8
    }
}
