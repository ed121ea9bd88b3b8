package com.selrofen.markdown.spans

import android.graphics.Typeface
import android.text.style.StyleSpan

/**
 * Bold markdown text. Its own class so that bold spans can be told apart from other style spans.
 */
class StrongEmphasisSpan : StyleSpan(Typeface.BOLD)
