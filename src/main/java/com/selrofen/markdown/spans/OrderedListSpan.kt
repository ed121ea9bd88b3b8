package com.selrofen.markdown.spans

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.Spanned
import android.text.style.LeadingMarginSpan

/**
 * Numbered list item: the text is indented by its level and "number." is drawn in the margin of
 * the item's first line.
 */
class OrderedListSpan @JvmOverloads constructor(
    val number: Int,
    val level: Int = 1
) : LeadingMarginSpan {

    companion object {
        /**
         * Indent added for each list level, in pixels.
         */
        const val LEVEL_INDENT = 60
    }

    override fun getLeadingMargin(first: Boolean): Int = LEVEL_INDENT * level

    override fun drawLeadingMargin(
        canvas: Canvas, paint: Paint, x: Int, dir: Int,
        top: Int, baseline: Int, bottom: Int,
        text: CharSequence, start: Int, end: Int, first: Boolean, layout: Layout?
    ) {
        // Only the line where this span starts carries the number.
        if (text is Spanned && text.getSpanStart(this) == start) {
            val label = "$number."
            val originalStyle = paint.style
            paint.style = Paint.Style.FILL
            val labelWidth = paint.measureText(label)
            val labelEnd = x + dir * (LEVEL_INDENT * level - LEVEL_INDENT / 4)
            val labelX = if (dir > 0) labelEnd - labelWidth else labelEnd.toFloat()
            canvas.drawText(label, labelX.toFloat(), baseline.toFloat(), paint)
            paint.style = originalStyle
        }
    }
}
