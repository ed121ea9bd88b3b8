package com.selrofen.enterprise.customviews

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatButton

/**
 * Text button that underlines itself while hovered, focused or being pressed.
 */
class SelrofenTextButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatButton(context, attrs, defStyleAttr) {
    
    override fun onHoverChanged(hovered: Boolean) {
        super.onHoverChanged(hovered)
        updateState()
    }
    
    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        updateState()
    }
    
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            // make button focusable in touch mode while it is pressed
            MotionEvent.ACTION_DOWN -> {
                // Being focusable in touch mode during the press counts as a state in updateState,
                // so the underline shows while the finger is down.
                isFocusableInTouchMode = true
                updateState()
            }
            // do not allow button to be focusable in touch mode once it is released
            MotionEvent.ACTION_UP -> {
                // ACTION_CANCEL is not handled, so a cancelled press can leave the underline on
                // until the next up event or state change.
                isFocusableInTouchMode = false
                updateState()
            }
        }
        
        return super.onTouchEvent(event)
    }
    
    private fun updateState() {
        // Anti-aliasing is added with the underline but never removed when it goes away.
        paintFlags = if (isHovered or isFocused or isFocusableInTouchMode) {
            // underline the text if hovered, focused or touch focusable
            paintFlags or Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        } else {
            // remove the underline
            paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
        }
    }
}
