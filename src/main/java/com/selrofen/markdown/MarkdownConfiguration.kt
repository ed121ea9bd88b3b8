/*
 * Bundles colors for code blocks, inline code, links and text, a replaceable optional syntax
 * highlighter, and the link resolver, defaulting to OpenBrowserLinkResolver.
 */
package com.selrofen.markdown

import com.selrofen.markdown.spans.LinkSpan
import com.selrofen.syntaxhighlighter.CodeSyntaxHighlighter

open class MarkdownConfiguration (
    val codeBlockBackgroundColor: Int,
    val codeBlockForegroundColor: Int,

    val codeInlineBackgroundColor: Int,
    val codeInlineForegroundColor: Int,

    val linkForegroundColor: Int,

    val textForegroundColor: Int,
    val textBackgroundColor: Int,
    var codeSyntaxHighlighter: CodeSyntaxHighlighter?,

    val linkResolver: LinkSpan.LinkResolver = OpenBrowserLinkResolver()
)
