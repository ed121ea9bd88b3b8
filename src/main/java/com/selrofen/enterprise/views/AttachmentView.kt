/*
 * Everything is built in the constructor from metaData: a dim full-size background holding a
 * centred card of up to three text lines. close detaches the view from whatever parent it was
 * added to.
 */
package com.selrofen.enterprise.views

import android.content.Context
import android.text.format.Formatter
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.selrofen.enterprise.R
import com.selrofen.enterprise.messages.model.AttachmentMetaData
import com.selrofen.enterprise.util.ViewUtil

/**
 * An overlay over the whole window that shows a received file's details (name, type, size). It
 * tags itself [TAG] so screens can find and remove it on back; a tap anywhere closes it.
 */
class AttachmentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    val metaData: AttachmentMetaData = AttachmentMetaData()
) : FrameLayout(context, attrs) {

    companion object {
        const val TAG = "AttachmentView"
    }

    init {
        tag = TAG
        // These default layout params fill the parent; addView with other params replaces them.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // Black at alpha 0xCC, so the screen below stays faintly visible.
        setBackgroundColor(0xCC000000.toInt())
        // Being clickable, the overlay takes the touches meant for views beneath it. The card has
        // no click listener, so taps on it reach this listener too.
        isClickable = true
        isFocusable = true
        setOnClickListener { close() }

        // This is 16dp converted to pixels, used for both the card padding and its margins.
        val padding = (16 * resources.displayMetrics.density).toInt()
        val card = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            setBackgroundColor(ViewUtil.getAttributeColor(context, R.attr.primary_8))
        }
        card.addView(TextView(context).apply {
            text = metaData.name
            textSize = 18f
            setTextColor(ViewUtil.getAttributeColor(context, R.attr.primary_1))
        })
        // Empty parts are dropped before joining, so an empty mime type leaves only the size, e.g.
        // "image/png · 1.2 MB" or just "1.2 MB".
        val details = listOf(metaData.mimeType, Formatter.formatShortFileSize(context, metaData.size))
            .filter { it.isNotEmpty() }
            .joinToString(" · ")
        card.addView(TextView(context).apply {
            text = details
            setTextColor(ViewUtil.getAttributeColor(context, R.attr.primary_2))
        })
        // The uploader line is added only when metaData has one.
        metaData.uploader?.let { uploader ->
            card.addView(TextView(context).apply {
                text = uploader.primaryName
                setTextColor(ViewUtil.getAttributeColor(context, R.attr.primary_2))
            })
        }
        addView(card, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER).apply {
            setMargins(padding, padding, padding, padding)
        })
    }

    /** Takes the overlay off the window. */
    fun close() {
        (parent as? ViewGroup)?.removeView(this)
    }
}
