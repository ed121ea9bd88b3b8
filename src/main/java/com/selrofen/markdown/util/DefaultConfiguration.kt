/*
 * Supplies a fallback markdown configuration: white-on-black code blocks, black inline code on a
 * transparent background, blue links, gray text, no syntax highlighter, and an
 * OpenBrowserLinkResolver for links.
 */
package com.selrofen.markdown.util

import android.graphics.Color
import com.selrofen.markdown.MarkdownConfiguration
import com.selrofen.markdown.OpenBrowserLinkResolver

internal class DefaultConfiguration : MarkdownConfiguration(
    codeBlockBackgroundColor = Color.BLACK, codeBlockForegroundColor = Color.WHITE,
    codeInlineBackgroundColor = Color.TRANSPARENT, codeInlineForegroundColor = Color.BLACK,
    linkForegroundColor = Color.BLUE,
    textForegroundColor = Color.GRAY, textBackgroundColor = Color.TRANSPARENT,
    codeSyntaxHighlighter = null,
    linkResolver = OpenBrowserLinkResolver()
)
