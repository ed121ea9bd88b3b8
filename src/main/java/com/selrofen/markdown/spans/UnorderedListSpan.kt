package com.selrofen.markdown.spans

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.Spanned
import android.text.style.LeadingMarginSpan

/**
 * Bulleted list item: the text is indented by its level and a round bullet in the given color is
 * drawn in the margin of the item's first line.
 */
class UnorderedListSpan(
    val color: Int,
    val bulletRadius: Int,
    val level: Int
) : LeadingMarginSpan {

    companion object {
        /**
         * Indent added for each list level, in pixels.
         */
        const val LEVEL_INDENT = 60
        private const val DEFAULT_BULLET_RADIUS = 6
    }

    constructor(color: Int, level: Int) : this(color, DEFAULT_BULLET_RADIUS, level)

    override fun getLeadingMargin(first: Boolean): Int = LEVEL_INDENT * level

    override fun drawLeadingMargin(
        canvas: Canvas, paint: Paint, x: Int, dir: Int,
        top: Int, baseline: Int, bottom: Int,
        text: CharSequence, start: Int, end: Int, first: Boolean, layout: Layout?
    ) {
        // Only the line where this span starts carries the bullet.
        if (text is Spanned && text.getSpanStart(this) == start) {
            val originalStyle = paint.style
            val originalColor = paint.color
            paint.style = Paint.Style.FILL
            paint.color = color
            val centerX = x + dir * (LEVEL_INDENT * (level - 1) + LEVEL_INDENT / 2)
            val centerY = (top + bottom) / 2f
            canvas.drawCircle(centerX.toFloat(), centerY, bulletRadius.toFloat(), paint)
            paint.style = originalStyle
            paint.color = originalColor
        }
    }
}
