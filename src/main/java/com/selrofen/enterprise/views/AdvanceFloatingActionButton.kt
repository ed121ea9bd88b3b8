/*
 * Draws a count badge over a floating action button. The setters store the number or paint values
 * and then invalidate, and onDraw sizes a circle from the text and paints it after the button
 * itself.
 */
package com.selrofen.enterprise.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * A floating action button with a round count badge at its top right corner; a count of 0 hides
 * the badge, counts above 99 show "99+".
 */
class AdvanceFloatingActionButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.floatingActionButtonStyle
) : FloatingActionButton(context, attrs, defStyleAttr) {

    private var badgeNumber = 0

    private val badgePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.RED
    }

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        // This is 12 scaled pixels, so the default size follows the user's font size.
        textSize = 12 * resources.displayMetrics.scaledDensity
    }

    fun setBadgeNumber(count: Int) {
        badgeNumber = maxOf(count, 0)
        invalidate()
    }

    fun getBadgeNumber(): Int = badgeNumber

    fun setBadgeTextColor(color: Int) {
        textPaint.color = color
        invalidate()
    }

    fun setBadgeBackgroundColor(color: Int) {
        badgePaint.color = color
        invalidate()
    }

    /** Text size in pixels. */
    fun setBadgeTextSize(size: Int) {
        textPaint.textSize = size.toFloat()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (badgeNumber <= 0) return
        val text = if (badgeNumber > 99) "99+" else badgeNumber.toString()
        val padding = textPaint.textSize / 3
        // The radius covers the text height or width, whichever is larger. Example: textSize 36
        // gives padding 12 and a radius of at least 18 + 12 = 30; text 60 wide gives (60 + 12) / 2
        // = 36.
        val radius = maxOf(textPaint.textSize / 2 + padding, (textPaint.measureText(text) + padding) / 2)
        // The centre sits one radius from the right and top edges, so the circle touches both.
        val cx = width - radius
        val cy = radius
        canvas.drawCircle(cx, cy, radius, badgePaint)
        // ascent is negative, so this centres the glyphs vertically on cy.
        val baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(text, cx, baseline, textPaint)
    }
}
