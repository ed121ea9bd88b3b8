/*
 * Button that can swap its label for a spinning circular progress indicator. While it does, it
 * withholds clicks and long clicks from the listeners it was given. The spinner is a
 * CircularProgressDrawable drawn over the foreground and sized to the whole view on each layout.
 * Text from setText is always stored, so hideLoadingMode can restore the latest label. Caller
 * listeners are kept in fields while the button registers itself with the base class, so onClick
 * and onLongClick decide whether to forward.
 */
package com.selrofen.enterprise.customviews

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.selrofen.enterprise.R

class SelrofenLoadingButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatButton(context, attrs, defStyleAttr), Drawable.Callback, View.OnClickListener, View.OnLongClickListener {
    
    /**
     * True between showLoadingMode and hideLoadingMode; setText and both click handlers check it.
     */
    private var loadingMode = false
    /**
     * When true, onClick and onLongClick drop every event whatever loadingMode is; it is changed
     * only through shouldPreventClickListener.
     */
    private var preventClickListener = false
    private var progressDrawable: CircularProgressDrawable? = null
    private var internalOnClickListener: OnClickListener? = null
    private var internalOnLongClickListener: OnLongClickListener? = null
    /**
     * Latest text passed to setText, kept even while loading so hideLoadingMode can put it back.
     */
    private var internalText: CharSequence? = null
    private var internalBufferType: BufferType? = null
    
    init {
        // The spinner takes the button's default text color, or black if there is none, and sends
        // its redraw requests to this button's invalidateDrawable.
        progressDrawable = CircularProgressDrawable(context).apply {
            val buttonTextColorList = textColors
            var buttonTextColor = Color.BLACK // fallback
            
            buttonTextColorList?.let {
                buttonTextColor = it.defaultColor
            }
            
            setStyle(CircularProgressDrawable.DEFAULT)
            setColorSchemeColors(buttonTextColor)
            callback = this@SelrofenLoadingButton
        }
        // Kotlin field initializers run after the superclass constructor, which can already call
        // setText, so the text is read back here to refill internalText.
        internalText = text
        internalBufferType = BufferType.NORMAL
    }
    
    override fun onDrawForeground(canvas: Canvas) {
        super.onDrawForeground(canvas)
        // Drawn after the base foreground so the spinner sits on top of the button.
        progressDrawable?.draw(canvas)
    }
    
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Bounds cover the whole view and the drawable centres its circle inside them, so the
        // spinner follows size changes.
        progressDrawable?.setBounds(0, 0, width, height)
    }
    
    override fun setTextColor(color: Int) {
        super.setTextColor(color)
        progressDrawable?.setColorSchemeColors(color)
    }
    
    override fun setTextColor(colors: ColorStateList?) {
        super.setTextColor(colors)
        // A null list falls back to black, matching the fallback in init.
        progressDrawable?.setColorSchemeColors(colors?.defaultColor ?: Color.BLACK)
    }
    
    fun isLoadingMode(): Boolean {
        return loadingMode
    }
    
    /**
     * Shows the loading/progress spinner and clears the button's text for the background.
     * The text for the button will remain the same and can be returned by calling hideLoadingMode()
     */
    fun showLoadingMode() {
        loadingMode = true
        progressDrawable?.start()
        // Calls the base setText directly so the override does not overwrite internalText with
        // null.
        super.setText(null, null)
        announceForAccessibility(context.getString(R.string.accessibility_loading))
    }
    
    /**
     * Hides the loading/progress spinner and returns the text used prior to entering loading mode.
     */
    fun hideLoadingMode() {
        loadingMode = false
        progressDrawable?.stop()
        // Restores the most recent text given while loading, since setText only stored it then.
        super.setText(internalText, internalBufferType)
    }
    
    /**
     * Uses internal listeners for onClick and onLongClick events. If set to true, neither internal nor custom listeners can be used.
     * The default value for preventing listeners is false.
     */
    fun shouldPreventClickListener(preventClickListener: Boolean) {
        this.preventClickListener = preventClickListener
    }
    
    override fun setText(text: CharSequence?, type: BufferType?) {
        internalText = text
        internalBufferType = type
        
        // While loading only the stored copy changes; the visible label stays empty until
        // hideLoadingMode.
        if (!loadingMode) {
            super.setText(text, type)
        }
    }
    
    override fun invalidateDrawable(drawable: Drawable) {
        // Redraws the whole view on each spinner frame request, which runs onDrawForeground again.
        invalidate()
    }
    
    override fun setOnClickListener(listener: OnClickListener?) {
        if (listener == null) {
            internalOnClickListener = null
            super.setOnClickListener(null)
        } else {
            internalOnClickListener = listener
            // The button registers itself so that onClick can gate the stored listener; passing
            // null clears both.
            super.setOnClickListener(this)
        }
    }
    
    override fun setOnLongClickListener(listener: OnLongClickListener?) {
        if (listener == null) {
            internalOnLongClickListener = null
            super.setOnLongClickListener(null)
        } else {
            internalOnLongClickListener = listener
            super.setOnLongClickListener(this)
        }
    }
    
    override fun onClick(self: View) {
        if (!isLoadingMode() && !preventClickListener) {
            internalOnClickListener?.onClick(self)
        }
    }
    
    override fun onLongClick(self: View): Boolean {
        return if (!isLoadingMode() && !preventClickListener) {
            // Returning false, whether blocked or with no listener, leaves the long press
            // unconsumed.
            internalOnLongClickListener?.onLongClick(self) ?: false
        } else {
            false
        }
    }
}
