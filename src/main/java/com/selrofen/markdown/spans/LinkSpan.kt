package com.selrofen.markdown.spans

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.selrofen.markdown.MarkdownConfiguration

/**
 * Link text that carries its URL. A tap hands the URL to the configured link resolver.
 */
class LinkSpan(val link: String, private val configuration: MarkdownConfiguration) : ClickableSpan() {

    /**
     * Decides what happens when a link is tapped.
     */
    interface LinkResolver {
        fun resolve(view: View, link: String)
    }

    override fun onClick(widget: View) {
        configuration.linkResolver.resolve(widget, link)
    }

    override fun updateDrawState(textPaint: TextPaint) {
        super.updateDrawState(textPaint)
        textPaint.color = configuration.linkForegroundColor
    }
}
