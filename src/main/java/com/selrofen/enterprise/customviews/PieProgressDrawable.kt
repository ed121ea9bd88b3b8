/*
 * Draws a circular progress indicator: a stroked ring around the bounds and a filled pie wedge
 * inside it whose sweep follows the drawable's level. onBoundsChange builds the outer oval and an
 * inner oval inset by about half the stroke width, onLevelChange turns the level into degrees, and
 * draw reads both. In counter-clockwise mode a level of 0 shows a centered, theme-tinted check
 * mark instead of the wedge. The inset is computed only when bounds change, so setBorderWidth
 * should come before the bounds are set.
 */
package com.selrofen.enterprise.customviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics

import androidx.core.content.ContextCompat

import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.ViewUtil

@Suppress("DEPRECATION")
class PieProgressDrawable(val context: Context) : Drawable() {

    /**
     * Loaded once at construction; the cast throws if the resource lookup returns null.
     */
    private val checkDrawable = ContextCompat.getDrawable(context, R.drawable.circle_check) as Drawable

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Current sweep in degrees, 0 to 360 for levels 0 to 100, written only by onLevelChange.
     */
    private var mDrawTo = 0f
    /**
     * Both ovals stay null until the first bounds change, and draw skips any shape whose oval is
     * still null.
     */
    private var mBoundsF: RectF? = null
    private var mInnerBoundsF: RectF? = null
    private var drawCounterClockwise = false

    fun setBorderWidth(widthDp: Float, dm: DisplayMetrics) {
        // Converts dp to pixels, e.g. 2 dp at density 3 gives a 6 px stroke.
        mPaint.strokeWidth = widthDp * dm.density
    }

    fun setColor(color: Int) {
        mPaint.color = color
    }

    fun setDrawCounterClockwise(drawCounterClockwise: Boolean) {
        this.drawCounterClockwise = drawCounterClockwise
    }

    private fun drawCheckMark(canvas: Canvas) {
        val bounds = bounds
        val centerX = bounds.centerX()
        val centerY = bounds.centerY()
        val drawableWidth = checkDrawable.intrinsicWidth
        val drawableHeight = checkDrawable.intrinsicHeight
        // The mark keeps its intrinsic size whatever the bounds are, e.g. 100x100 bounds and a
        // 24x24 mark give (38,38) to (62,62).
        val left = centerX - drawableWidth / 2
        val top = centerY - drawableHeight / 2
        checkDrawable.setBounds(left, top, left + drawableWidth, top + drawableHeight)
        // SRC_IN keeps the mark's shape but replaces its colors with the theme color.
        checkDrawable.setColorFilter(
            ViewUtil.getAttributeColor(
                context,
                R.attr.utility_2
            ), PorterDuff.Mode.SRC_IN
        )
        checkDrawable.draw(canvas)
    }

    public override fun draw(canvas: Canvas) {
        // One paint serves both shapes, so its style is switched before each.
        mPaint.style = Paint.Style.STROKE
        if (mBoundsF != null) {
            canvas.drawOval(mBoundsF!!, mPaint)
        }
        mPaint.style = Paint.Style.FILL
        if (drawCounterClockwise) {
            if (level == 0) {
                drawCheckMark(canvas)
            } else {
                // Rotating -90 around the center moves angle 0 from three o'clock to twelve
                // o'clock; the arc starts at mDrawTo and sweeps the rest, so level 25 gives start
                // 90 and sweep 270, filling what remains.
                canvas.rotate(-90f, bounds.centerX().toFloat(), bounds.centerY().toFloat())
                if (mInnerBoundsF != null) {
                    canvas.drawArc(mInnerBoundsF!!, mDrawTo, 360 - mDrawTo, true, mPaint)
                }
            }
        } else {
            if (mInnerBoundsF != null) {
                // Clockwise mode starts at three o'clock and sweeps mDrawTo, e.g. level 50 fills
                // the right-to-left lower half.
                canvas.drawArc(mInnerBoundsF!!, 0f, mDrawTo, true, mPaint)
            }
        }
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        mBoundsF = RectF(bounds)
        mInnerBoundsF = RectF(bounds)
        // Half the stroke width rounded, e.g. a 6 px stroke gives 3.5 truncated to 3 and a 5 px
        // stroke gives 3, so the wedge sits inside the ring.
        val paddingWidth = (mPaint.strokeWidth / 2f + .5f).toInt()
        mInnerBoundsF?.inset(paddingWidth.toFloat(), paddingWidth.toFloat())
    }

    override fun onLevelChange(level: Int): Boolean {
        // The level is a percentage; convert it to the arc's sweep in degrees
        val targetDegrees = level * 360f / 100f
        // Returning true only when the sweep changed is what makes the framework redraw.
        val draw = targetDegrees != mDrawTo
        mDrawTo = targetDegrees
        return draw
    }

    override fun setAlpha(alpha: Int) {
        mPaint.alpha = alpha
    }

    override fun setColorFilter(cf: ColorFilter?) {
        mPaint.colorFilter = cf
    }

    override fun getOpacity(): Int {
        return mPaint.alpha
    }
}
