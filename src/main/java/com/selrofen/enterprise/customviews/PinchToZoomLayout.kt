/*
 * Lets the first child be pinch-zoomed between 1x and 4x and dragged while zoomed, by setting that
 * child's scale and translation. A touch listener installed in init tracks a drag or zoom mode
 * from raw pointer actions, forwards every event to a ScaleGestureDetector whose onScale callback
 * updates the scale, then clamps the offset so the scaled child cannot be pulled past its edge and
 * applies both. Scale, offsets and mode are shared between the listener and onScale. Zoom stays
 * off until setZoomEnabled(true), and turning it off resets scale and offset.
 */
package com.selrofen.enterprise.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout

class PinchToZoomLayout : FrameLayout, ScaleGestureDetector.OnScaleGestureListener {

    private enum class Mode {
        NONE,
        DRAG,
        ZOOM
    }

    /**
     * Current zoom factor, kept within MIN_ZOOM to MAX_ZOOM by onScale.
     */
    private var scale = 1.0f
    /**
     * Factor applied by the previous onScale; 0 means none is recorded.
     */
    private var lastScaleFactor = 0f

    // Where the finger first  touches the screen
    private var startX = 0f
    private var startY = 0f

    // How much to translate the canvas
    private var dx = 0f
    private var dy = 0f
    /**
     * Offset at the end of the last gesture, so the next drag continues from there instead of
     * jumping back.
     */
    private var prevDx = 0f
    private var prevDy = 0f
    private var mode = Mode.NONE
    /**
     * Checked by both the touch listener and onScale; changed only through setZoomEnabled.
     */
    private var enabled = false

    private var mSurfaceView: SurfaceView? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(context)
    }

    private fun init(context: Context) {
        val detector = ScaleGestureDetector(context, this)

        setOnTouchListener { _, event ->
            if (!enabled) {
                // Returning false leaves the event unconsumed for other handlers.
                return@setOnTouchListener false
            }
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    if (scale > MIN_ZOOM) {
                        mode = Mode.DRAG
                        // Dragging starts only when zoomed in; subtracting the saved offset
                        // continues it, e.g. saved 40 and a touch at 100 give start 60, so moving
                        // to 110 yields dx 50.
                        startX = event.x - prevDx
                        startY = event.y - prevDy
                    }
                }
                MotionEvent.ACTION_MOVE -> if (mode == Mode.DRAG) {
                    dx = event.x - startX
                    dy = event.y - startY
                }
                // A second finger switches to zoom, and lifting one finger goes back to dragging.
                MotionEvent.ACTION_POINTER_DOWN -> mode = Mode.ZOOM
                MotionEvent.ACTION_POINTER_UP -> mode = Mode.DRAG
                MotionEvent.ACTION_UP -> {
                    mode = Mode.NONE
                    prevDx = dx
                    prevDy = dy
                }
            }
            // The detector sees every event, even while dragging, so it can begin scaling when a
            // second finger lands.
            detector.onTouchEvent(event)

            // Perform the transformation
            if (mode == Mode.DRAG && scale >= MIN_ZOOM || mode == Mode.ZOOM) {
                // Stops a scrolling parent from taking over the gesture while it is in progress.
                parent.requestDisallowInterceptTouchEvent(true)
                if (child() != null) {
                    // This works out to width * (scale - 1) / 2, so the child may move at most half
                    // the extra width gained by scaling; at scale 1 it cannot move.
                    val maxDx = (child()!!.width.toFloat() - child()!!.width / scale) / 2f * scale
                    val maxDy = (child()!!.height.toFloat() - child()!!.height / scale) / 2f * scale
                    // With width 400 at scale 2, maxDx is (400 - 200) / 2 * 2 = 200, so dx is held
                    // to -200..200.
                    dx = Math.min(Math.max(dx, -maxDx), maxDx)
                    dy = Math.min(Math.max(dy, -maxDy), maxDy)
                }
                applyScaleAndTranslation()
            }
            // While enabled every event is consumed.
            return@setOnTouchListener true
        }
    }

    override fun onScale(scaleDetector: ScaleGestureDetector): Boolean {
        if (!enabled) return false

        val scaleFactor = scaleDetector.scaleFactor
        // The scale changed from going bigger to smaller or vice versa
        if (lastScaleFactor != 0f && Math.signum(scaleFactor) != Math.signum(lastScaleFactor)) {
            lastScaleFactor = 0f
        } else {
            // E.g. scale 3.5 times factor 1.5 gives 5.25, clamped to 4.
            scale *= scaleFactor
            scale = Math.max(MIN_ZOOM, Math.min(scale, MAX_ZOOM))
            lastScaleFactor = scaleFactor
        }

        mSurfaceView?.let {
            val newWidth = (width * scale).toInt()
            val newHeight = (height * scale).toInt()
            val params = it.layoutParams as LayoutParams
            params.height = newHeight
            params.width = newWidth
            it.layoutParams = params
            child()!!.scaleX = scale
            child()!!.scaleY = scale
        }

        // Returning true tells the detector the factor was used, so the next factor is measured
        // from the current span.
        return true
    }

    override fun onScaleBegin(scaleDetector: ScaleGestureDetector): Boolean {
        return true
    }

    override fun onScaleEnd(scaleDetector: ScaleGestureDetector) {
        // Do nothing
    }

    fun setZoomEnabled(isEnabled: Boolean) {
        enabled = isEnabled
        // The reset is applied to the child at once rather than waiting for the next touch.
        if (!isEnabled) {
            scale = 1.0f
            dx = 0f
            dy = 0f
            applyScaleAndTranslation()
        }
    }

    private fun applyScaleAndTranslation() {
        if (child() != null) {
            child()!!.scaleX = scale
            child()!!.scaleY = scale
            child()!!.translationX = dx
            child()!!.translationY = dy
        }
    }

    /**
     * Only the first child is transformed; null when the layout is empty, and callers check for
     * that.
     */
    private fun child(): View? {
        return getChildAt(0)
    }

    companion object {
        private const val MAX_ZOOM = 4.0f // Maximum zoom ratio in either dimension
        /**
         * A minimum of 1 means the child never shrinks below its original size.
         */
        private const val MIN_ZOOM = 1f
    }
}
