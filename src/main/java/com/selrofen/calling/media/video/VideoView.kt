package com.selrofen.calling.media.video

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.TextureView
import android.widget.FrameLayout
import android.widget.TextView

/**
 * This cannot be used reliably to determine the video size or frame count.
 * Those are pulled from the point of ingestion/render and are left up to the
 * player implementation based on it's use.
 * This only displays what's given to it.
 */
class VideoView
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    val showFPS: Boolean = false
) : FrameLayout(context, attrs, defStyleAttr) {
    val textureView = TextureView(context)
    private val fpsTextView = TextView(context).apply {
        // Style
        this.textSize = 14f
        this.setTextColor(Color.WHITE)
        this.setBackgroundColor(Color.GRAY)
    }

    init {
        // Configure the TextureView container
        textureView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(textureView)
        if (showFPS) {
            // Configure the TextureView fps counter
            val dm = context.resources.displayMetrics
            // Converts 108x36 dp to pixels for this display's density, so the label keeps the same
            // physical size across screens.
            val width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 108f, dm).toInt()
            val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36f, dm).toInt()
            val params = LayoutParams(width, height)
            params.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
            fpsTextView.layoutParams = params
            addView(fpsTextView)
            // Shows zero values right away so the label is never blank before the first update.
            updateFPS(0f, 0)
        }
    }

    // Does nothing when the view was built without showFPS, because the label was never added.
    fun updateFPS(fps: Float, frames: Long) {
        if (!showFPS) {
            return
        }

        // Formats to two decimals and a frame count, for example 29.97 and 1200 give "FPS: 29.97"
        // then "Frames: 1200".
        fpsTextView.text = String.format(FPS_FORMAT, fps, frames)
    }

    companion object {
        private const val FPS_FORMAT = "FPS: %.2f\nFrames: %d"
    }
}
