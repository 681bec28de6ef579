/*
 * Lays out the image with an explicit matrix that is rebuilt at every draw: a uniform scale that
 * fills both axes, then a horizontal shift taken from cropXCenterOffsetPct. There is no vertical
 * shift, so the image stays anchored at the top and any extra height is cut off below.
 */
package com.peldatra.turner.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view that scales its image to cover the view and crops it horizontally around
 * cropXCenterOffsetPct of the image width (0.5 is the centre, 0.8 keeps the right side in view).
 */
class PercentageCropImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * This is a fraction of the scaled width; the shift is clamped in onDraw, so values below 0 or
     * above 1 act as the nearest edge.
     */
    var cropXCenterOffsetPct = 0.5f
        set(value) {
            field = value
            // The new offset is applied by the next onDraw.
            invalidate()
        }

    init {
        // MATRIX makes the view draw with imageMatrix as onDraw sets it, instead of fitting the
        // image itself.
        scaleType = ScaleType.MATRIX
    }

    // Set on each draw, so a late image or a new size is cropped too; an unchanged matrix does not
    // invalidate again.
    override fun onDraw(canvas: Canvas) {
        val drawable = drawable
        // With no drawable, or one with no intrinsic size, the previous matrix is kept.
        if (drawable != null && drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
            val viewWidth = (width - paddingLeft - paddingRight).toFloat()
            val viewHeight = (height - paddingTop - paddingBottom).toFloat()
            // The larger ratio covers both axes: a 1000x500 image in a 300x300 view scales by 0.6,
            // to 600x300.
            val scale = maxOf(viewWidth / drawable.intrinsicWidth, viewHeight / drawable.intrinsicHeight)
            val scaledWidth = drawable.intrinsicWidth * scale
            // Put the chosen point of the image at the view's centre, without showing past either edge.
            val dx = (viewWidth / 2 - scaledWidth * cropXCenterOffsetPct)
                .coerceIn(viewWidth - scaledWidth, 0f)
            // Continuing that example at 0.8: 150 - 480 = -330, which is clamped to the range
            // -300..0 and gives -300, so the image's right edge meets the view's right edge.
            imageMatrix = Matrix().apply {
                setScale(scale, scale)
                postTranslate(dx, 0f)
            }
        }
        // ImageView offsets by the padding before applying the matrix, which is why the sizes
        // above exclude it.
        super.onDraw(canvas)
    }
}
