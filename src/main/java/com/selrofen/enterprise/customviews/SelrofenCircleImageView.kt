/*
 * Shows a short text, such as a message count, over a colored circle, inflating its own layout
 * into itself. Each bindText call picks the circle color from a theme attribute by Type, clears
 * any image, sets the text color and sizes the text's margins from the text length before showing
 * the text. The views are looked up once in init, so bindText can be called again on the same view
 * to show new values.
 */
package com.selrofen.enterprise.customviews

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.imageview.ShapeableImageView
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.ViewUtil

open class SelrofenCircleImageView : FrameLayout {

    enum class Type {
        PRIVATE_MESSAGE_COUNT,
        ROOM_MESSAGE_COUNT
    }

    /**
     * Set in init, which only the three-argument constructor calls and the other two delegate to,
     * so they are ready after any construction.
     */
    private lateinit var inflatedView: View
    private lateinit var backgroundImageView: ShapeableImageView
    private lateinit var foregroundTextView: TextView

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        // With attachToRoot true the layout is added as a child of this view and inflate returns
        // this view itself as the root.
        inflatedView = LayoutInflater.from(context)
            .inflate(R.layout.layout_selrofen_circle_imageview, this, true)
        backgroundImageView = inflatedView.findViewById(R.id.backgroundImageView)
        // bindText later casts this view's layout params to ConstraintLayout.LayoutParams, so its
        // parent in the inflated layout must be a ConstraintLayout.
        foregroundTextView = inflatedView.findViewById<AppCompatTextView>(R.id.foregroundTextView)
    }

    fun bindText(text: CharSequence, type: Type) {
        val circleBackgroundColor = when (type) {
            Type.PRIVATE_MESSAGE_COUNT ->
                ViewUtil.getAttributeColor(
                    context,
                    R.attr.dashboard_message_private_count_circle_color
                )
            Type.ROOM_MESSAGE_COUNT ->
                ViewUtil.getAttributeColor(
                    context,
                    R.attr.dashboard_message_count_circle_color
                )
        }
        // The image is cleared so the background color is what shows as the circle.
        backgroundImageView.setImageDrawable(null)
        backgroundImageView.setBackgroundColor(circleBackgroundColor)

        val textColor = ViewUtil.getAttributeColor(
            context,
            R.attr.dashboard_message_count_text_color
        )
        foregroundTextView.setTextColor(textColor)
        val param = foregroundTextView.layoutParams as ConstraintLayout.LayoutParams
        // Up to 2 characters get 4 dp margins; longer text gets 8 - 2 * length, so 3 characters
        // give 2 dp, 4 give 0 and 5 give -2 dp; the pixel value is truncated by toInt.
        val valueInDP = when {
            text.length > 2 -> {
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    (8 - text.length * 2).toFloat(),
                    context.resources.displayMetrics
                )
            }
            else -> TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                4f,
                context.resources.displayMetrics
            )
        }.toInt()
        param.setMargins(valueInDP, valueInDP, valueInDP, valueInDP)
        foregroundTextView.layoutParams = param
        foregroundTextView.text = text
        // Made visible on every bind, whatever visibility the layout gave it.
        foregroundTextView.visibility = View.VISIBLE
    }
}
