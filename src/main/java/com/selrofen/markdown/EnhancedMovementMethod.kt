/*
 * Extends arrow-key movement so that a selectable TextView still reacts to ClickableSpans. On
 * touch down the span under the finger is selected, and on touch up its onClick runs; both events
 * are then consumed. Any other event, or a touch that hits no span, goes to
 * ArrowKeyMovementMethod.
 */
package com.selrofen.markdown

import android.text.Layout
import android.text.Selection
import android.text.Spannable
import android.text.method.ArrowKeyMovementMethod
import android.text.method.MovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

/**
 * Movement method and click handler for TextViews.
 *
 *
 * This class ensures that ClickableSpans in the TextView respond to click actions
 * while the TextView is selectable.
 */
class EnhancedMovementMethod : ArrowKeyMovementMethod() {
    /**
     * Cached in this object, not shared: getsInstance creates one EnhancedMovementMethod on its
     * first call and returns that same one afterwards.
     */
    private var sInstance: EnhancedMovementMethod? = null

    fun getsInstance(): MovementMethod {
        if (sInstance == null) {
            sInstance = EnhancedMovementMethod()
        }
        return sInstance!!
    }

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action

        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            var x = event.x.toInt()
            var y = event.y.toInt()

            // Converts the touch from view coordinates to layout coordinates: padding is
            // subtracted, then scroll is added, e.g. x 120 with left padding 20 and scrollX 0
            // gives 100.
            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop

            x += widget.scrollX
            y += widget.scrollY

            val layout = widget.layout
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())

            // A zero-length query at the touched offset; only the first span found is used.
            val links = buffer.getSpans(off, off, ClickableSpan::class.java)
            if (links.isNotEmpty()) {
                if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(links[0]),
                            buffer.getSpanEnd(links[0]))
                } else if (action == MotionEvent.ACTION_UP) {
                    // The click fires only when x lies within the width of the touched line.
                    if (x < layout.getLineMax(line)) {
                        links[0].onClick(widget)
                    }
                }
                return true
            }
        }

        return super.onTouchEvent(widget, buffer, event)
    }
}
