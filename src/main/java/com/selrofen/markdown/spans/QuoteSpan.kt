package com.selrofen.markdown.spans

import android.os.Build
import androidx.annotation.RequiresApi

/**
 * Quoted paragraph: a vertical stripe in the given color before the text. Its own class so quote
 * spans can be told apart from quote spans set by other code.
 */
class QuoteSpan : android.text.style.QuoteSpan {

    constructor(color: Int) : super(color)

    @RequiresApi(Build.VERSION_CODES.P)
    constructor(color: Int, stripeWidth: Int, gapWidth: Int) : super(color, stripeWidth, gapWidth)
}
