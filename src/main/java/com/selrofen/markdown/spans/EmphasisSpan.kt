package com.selrofen.markdown.spans

import android.graphics.Typeface
import android.text.style.StyleSpan

/**
 * Italic markdown text. Its own class so that italic spans can be told apart from other style
 * spans.
 */
class EmphasisSpan : StyleSpan(Typeface.ITALIC)
