package com.selrofen.enterprise.useractivityindicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.ViewUtil
import com.wang.avi.Indicator

/**
 * "Someone is typing": three dots that light up one after another. compact draws the small dots
 * of a list row; otherwise the dots fill the drawable's height.
 */
class SelrofenTypingIndicator(context: Context, private val compact: Boolean) : Indicator() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = ViewUtil.getAttributeColor(context, R.attr.primary_2)
    }

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        if (bounds.isEmpty) return
        val spacing = bounds.width() / DOT_COUNT.toFloat()
        val maxRadius = minOf(spacing / 2f, bounds.height() / 2f)
        val radius = if (compact) maxRadius * 0.6f else maxRadius * 0.9f
        val centerY = bounds.exactCenterY()
        // Which dot is lit moves on every STEP_MILLIS; the others are dimmed.
        val lit = ((elapsedMillis / STEP_MILLIS) % DOT_COUNT).toInt()
        paint.colorFilter = colorFilter
        for (i in 0 until DOT_COUNT) {
            paint.alpha = if (i == lit) alpha else alpha * 2 / 5
            canvas.drawCircle(bounds.left + spacing * (i + 0.5f), centerY, radius, paint)
        }
    }

    private companion object {
        const val DOT_COUNT = 3
        const val STEP_MILLIS = 300L
    }
}
