/*
 * Declares the contract each markdown style fills: its delimiter and syntax text, the regexes that
 * find it, the span class it applies, and whether it is a paragraph, list or opening-only style.
 * parseSyntax turns found syntax into spans through setStyle, convertMarkdownToText writes spans
 * back as syntax, and extendStyle widens an existing span.
 */
package com.selrofen.markdown.data

import android.text.Editable
import android.text.SpannableStringBuilder
import com.selrofen.markdown.MarkdownConfiguration
import com.selrofen.markdown.util.DefaultConfiguration
import java.util.regex.Pattern

abstract class SelrofenStyle {
    abstract val delimiter: Char
    abstract val styleSyntax: String
    abstract val spanClass: Class<*>
    abstract val wysiwygRegexString: String
    abstract val regexString: String
    abstract val isParagraphStyle: Boolean
    abstract val isListStyle: Boolean
    abstract val isOpeningSyntaxOnlyStyle: Boolean
    open val emptyStyleUnicode = ""
    open val styleRemovalString = ""
    /**
     * Compiled lazily on first use, so a subclass's overriding regexString is already initialised
     * when it is read.
     */
    open val regexPattern: Pattern by lazy { Pattern.compile(regexString) }
    open val wysiwygRegexPattern: Pattern by lazy { Pattern.compile(wysiwygRegexString) }
    open var configuration: MarkdownConfiguration = DefaultConfiguration()

    abstract fun getStyleSpan(): Any
    abstract fun parseSyntax(text: Editable, fromWYSIWYG: Boolean = false): Boolean
    abstract fun convertMarkdownToText(text: SpannableStringBuilder)
    abstract fun setStyle(
        text: Editable,
        start: Int,
        end: Int,
        styleArgs: Map<String, Any> = emptyMap()
    )
    abstract fun extendStyle(text: Editable, start: Int, end: Int): Boolean
}
