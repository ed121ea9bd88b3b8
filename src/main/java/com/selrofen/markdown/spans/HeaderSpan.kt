package com.selrofen.markdown.spans

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * Header text of the given level (1 to 6): bold, and larger the lower the level.
 */
class HeaderSpan(val level: Int) : MetricAffectingSpan() {

    companion object {
        /**
         * Highest header level the markdown syntax gives ("###").
         */
        const val MAX_LEVEL = 3

        /**
         * Text size factor for levels 1 to 6; levels outside that range use the nearest one.
         */
        private val SIZE_FACTORS = floatArrayOf(2.0f, 1.5f, 1.17f, 1.0f, 0.83f, 0.67f)
    }

    private val sizeFactor: Float
        get() = SIZE_FACTORS[(level - 1).coerceIn(0, SIZE_FACTORS.size - 1)]

    override fun updateMeasureState(textPaint: TextPaint) {
        apply(textPaint)
    }

    override fun updateDrawState(textPaint: TextPaint) {
        apply(textPaint)
    }

    private fun apply(textPaint: TextPaint) {
        textPaint.textSize = textPaint.textSize * sizeFactor
        textPaint.isFakeBoldText = true
    }
}
