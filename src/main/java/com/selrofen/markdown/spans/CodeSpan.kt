/*
 * Styles inline code through the paint alone: monospace in both passes so measured widths match
 * drawn ones, plus a bgColor that fills only behind the covered characters, not the whole line.
 */
package com.selrofen.markdown.spans

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import com.selrofen.markdown.MarkdownConfiguration

/**
 * Inline code: monospace text in the configured inline code colors.
 */
class CodeSpan(private val configuration: MarkdownConfiguration) : MetricAffectingSpan() {

    override fun updateMeasureState(textPaint: TextPaint) {
        textPaint.typeface = Typeface.MONOSPACE
    }

    override fun updateDrawState(textPaint: TextPaint) {
        textPaint.typeface = Typeface.MONOSPACE
        textPaint.color = configuration.codeInlineForegroundColor
        textPaint.bgColor = configuration.codeInlineBackgroundColor
    }
}
