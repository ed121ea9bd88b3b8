/*
 * Keeps a GIF view from failing while drawing. Any exception from the base drawing is logged. The
 * view is then resized to wrap its content, and the image is replaced by an error icon built from
 * ic_error_outline_white_48dp and the primary_1 theme attribute.
 */
package com.selrofen.enterprise.views

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.ViewGroup
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.ViewUtil
import pl.droidsonroids.gif.GifImageView
import timber.log.Timber

internal class ProtectedGifImageView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : GifImageView(context, attrs, defStyleAttr, defStyleRes) {

    override fun onDraw(canvas: Canvas) {
        try {
            super.onDraw(canvas)
        } catch (ex: Exception) {
            Timber.e(ex)
            // The layout params are assigned back rather than only changed in place, so the view
            // lays itself out again at the wrap-content size.
            val lp = layoutParams
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams = lp

            // set proper error drawable
            val c = context
            setImageDrawable(ViewUtil.getDrawable(c, R.drawable.ic_error_outline_white_48dp,
                    ViewUtil.getAttributeResID(c, R.attr.primary_1)))
            // Clearing the listener stops taps on the error icon from running the action the image
            // had.
            setOnClickListener(null)
        }
    }
}
