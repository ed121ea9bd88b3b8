/*
 * Hooks into Android text layout twice: as a MetricAffectingSpan it switches glyphs to monospace
 * in both the measure and draw passes, and as a LineBackgroundSpan it fills a rectangle behind
 * every line the span touches.
 */
package com.selrofen.markdown.spans

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.LineBackgroundSpan
import android.text.style.MetricAffectingSpan
import com.selrofen.markdown.MarkdownConfiguration

/**
 * Code block: monospace text in the configured code block color, with the block background drawn
 * across the full width of each line it covers.
 */
class CodeBlockSpan(private val configuration: MarkdownConfiguration) : MetricAffectingSpan(), LineBackgroundSpan {

    /**
     * Measuring must use the same typeface as drawing, or line breaks would be computed for
     * proportional widths that the monospace text then overruns.
     */
    override fun updateMeasureState(textPaint: TextPaint) {
        textPaint.typeface = Typeface.MONOSPACE
    }

    override fun updateDrawState(textPaint: TextPaint) {
        textPaint.typeface = Typeface.MONOSPACE
        textPaint.color = configuration.codeBlockForegroundColor
    }

    override fun drawBackground(
        canvas: Canvas, paint: Paint,
        left: Int, right: Int, top: Int, baseline: Int, bottom: Int,
        text: CharSequence, start: Int, end: Int, lineNumber: Int
    ) {
        // The Paint is shared with the text drawing that follows, so its color and style are put
        // back after the fill.
        val originalColor = paint.color
        val originalStyle = paint.style
        paint.style = Paint.Style.FILL
        paint.color = configuration.codeBlockBackgroundColor
        canvas.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), paint)
        paint.color = originalColor
        paint.style = originalStyle
    }
}
