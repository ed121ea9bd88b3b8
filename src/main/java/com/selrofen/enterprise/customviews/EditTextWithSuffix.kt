/*
 * Draws a fixed suffix string just after the typed text of an edit field, in its own colour. The
 * suffix and its extra gap come from XML attributes and the colour from the theme's primary_4
 * attribute. The paint is set up once inflation finishes, and onDraw then places the suffix after
 * the measured text on every redraw.
 */
package com.selrofen.enterprise.customviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.ViewUtil

/**
 * Class to create Edittext with suffix.
 */
class EditTextWithSuffix : AppCompatEditText {

    var suffixColor: Int = 0
    var suffix: String? = ""
    private var suffixPadding: Float = 0f
    var textPaint: TextPaint = TextPaint()

    constructor(context: Context) : super(context) {
        suffixColor = ContextCompat.getColor(context, ViewUtil.getAttributeResID(context, R.attr.primary_4));
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        suffixColor = ContextCompat.getColor(context, ViewUtil.getAttributeResID(context, R.attr.primary_4));
        getAttributes(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        suffixColor = ContextCompat.getColor(context, ViewUtil.getAttributeResID(context, R.attr.primary_4))
        getAttributes(context, attrs, defStyleAttr)
    }

    override fun onDraw(c: Canvas) {
        super.onDraw(c)
        val lengthOfText = text?.length ?: 0
        // Approximates where the text ends: its measured width plus 2 px, plus 0.4 px per
        // character, plus the left padding. For example, width 20, three characters and padding 8
        // give 31.2.
        val textPos : Double = textPaint.measureText(text.toString()) + 2 + (0.4 * lengthOfText) + paddingLeft
        c.drawText(suffix!!, (textPos + suffixPadding).toFloat(), baseline.toFloat(), textPaint)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The paint takes the colour and size here, once; later changes to suffixColor or the text
        // size do not reach it.
        textPaint.color = suffixColor
        textPaint.textSize = textSize
        textPaint.textAlign = Paint.Align.LEFT
    }

  private  fun getAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val attributesArray = context.obtainStyledAttributes(attrs, R.styleable.EditTextWithSuffix, defStyleAttr, 0)

        // index 0: suffix, index 1: suffix padding
        suffix = attributesArray.getString(0)?:""
        suffixPadding = attributesArray.getDimension(1, 0f)
        attributesArray.recycle()
    }
}
