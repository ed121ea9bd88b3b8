package com.selrofen.markdown.util

import android.graphics.Color
import com.selrofen.markdown.MarkdownConfiguration
import com.selrofen.markdown.OpenBrowserLinkResolver

internal class DefaultConfiguration : MarkdownConfiguration(
    quoteColor = Color.GRAY, strikeThroughColor = Color.BLACK,
    linkColor = Color.GRAY, codeTextColor = Color.BLACK, linkHighlightColor = Color.BLUE,
    codeBackgroundColor = Color.BLACK, codeBlockTextColor = Color.WHITE, null,
    linkResolver = OpenBrowserLinkResolver()
)
