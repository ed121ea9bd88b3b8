/*
 * Turns Markdown links written as [description](http or https URL) in editable text into a
 * LinkSpan over the description, and can turn such spans back into bracket syntax. parseSyntax
 * finds each match and asks every exclusion rule whether to skip it. It then hands the URL to
 * setStyle under KEY_URL and marks the surrounding brackets and URL with setSyntaxStyle.
 * convertMarkdownToText does the reverse by inserting the syntax around each existing LinkSpan.
 */
package com.selrofen.markdown.data

import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import com.selrofen.markdown.setSyntaxStyle
import com.selrofen.markdown.spans.LinkSpan

class Link(
    private val parsingExclusionRules: List<ParsingExclusionRule>
) : SelrofenStyle() {

    companion object {
        private const val DEFAULT_URL = "https://"
        private const val STYLE_SYNTAX_OPENING = "["
        private const val STYLE_SYNTAX_MIDDLE = "]("
        private const val STYLE_SYNTAX_CLOSING = ")"
        const val KEY_URL = "url"
    }

    override val isOpeningSyntaxOnlyStyle: Boolean = false
    override val isParagraphStyle: Boolean = false
    override val isListStyle: Boolean = false
    override val delimiter: Char = '['
    override val styleSyntax: String = STYLE_SYNTAX_OPENING + STYLE_SYNTAX_MIDDLE + STYLE_SYNTAX_CLOSING
    override val spanClass: Class<out Any> = LinkSpan::class.java

    override fun getStyleSpan() = getStyleSpan(DEFAULT_URL)

    private fun getStyleSpan(url: String) = LinkSpan(url, configuration)

    /**
     * The WYSIWYG pattern also refuses a '[' preceded by a backslash. In both patterns the
     * description may hold one level of nested brackets but no line breaks, and the URL runs until
     * whitespace or ')'.
     */
    override val wysiwygRegexString = "(?<!\\\\)\\[((?:[^\\[\\]\\r\\n]|\\[[^\\[\\]\\r\\n]*\\])+)\\]\\((https?):\\/\\/[^\\s\\)]+\\)"
    override val regexString = "\\[((?:[^\\[\\]\\r\\n]|\\[[^\\[\\]\\r\\n]*\\])+)\\]\\((https?):\\/\\/[^\\s\\)]+\\)"

    override fun parseSyntax(text: Editable, fromWYSIWYG: Boolean): Boolean {
        var appliedStyle = false

        val matcher = if (fromWYSIWYG) wysiwygRegexPattern.matcher(text) else regexPattern.matcher(text)

        while (matcher.find()) {
            val openingSyntaxStart = matcher.start()
            val closingSyntaxEnd = matcher.end()
            val matchLength = matcher.group().length
            // Group 1 is the description; -1 marks it as absent so the length check below rejects
            // the match.
            val descriptionLength = matcher.group(1)?.length ?: -1

            val descriptionStart = openingSyntaxStart + STYLE_SYNTAX_OPENING.length
            val descriptionEnd = descriptionStart + descriptionLength
            val urlSyntaxStart = descriptionEnd + STYLE_SYNTAX_MIDDLE.length
            val urlSyntaxEnd = closingSyntaxEnd - STYLE_SYNTAX_CLOSING.length

            // A match must be longer than the bare "[]()" syntax and have a non-empty description.
            if (matchLength > styleSyntax.length && descriptionLength > 0) {
                // Every rule is evaluated, and the link is skipped if any of them returns true.
                val shouldIgnoreStyles = parsingExclusionRules.map {
                    return@map it.ignoreStyleParsing(
                        text,
                        openingSyntaxStart,
                        closingSyntaxEnd,
                        styleSyntax.length,
                        isOpeningSyntaxOnlyStyle
                    )
                }
                if (!shouldIgnoreStyles.contains(true)) {
                    setStyle(
                        text = text,
                        start = descriptionStart,
                        end = descriptionEnd,
                        styleArgs = mapOf(KEY_URL to text.subSequence(urlSyntaxStart, urlSyntaxEnd).toString())
                    )
                    // Only the description carries the LinkSpan; the "[" before it and the
                    // "](url)" after it are styled as syntax.
                    text.setSyntaxStyle(openingSyntaxStart, descriptionStart)
                    text.setSyntaxStyle(descriptionEnd, closingSyntaxEnd)
                    appliedStyle = true
                }
            }
        }
        return appliedStyle
    }

    override fun convertMarkdownToText(text: SpannableStringBuilder) {
        var spanStart: Int
        var spanEnd: Int
        val spans = text.getSpans(0, text.length, spanClass) as Array<LinkSpan>

        if (spans.isNotEmpty()) {
            for (span in spans) {
                spanStart = text.getSpanStart(span)
                spanEnd = text.getSpanEnd(span)
                // The tail is inserted first so that spanStart, read before the insert, still
                // points at the right place for the "[".
                text.insert(spanEnd, STYLE_SYNTAX_MIDDLE + span.link + STYLE_SYNTAX_CLOSING)
                text.insert(spanStart, STYLE_SYNTAX_OPENING)
            }
        }
    }

    /**
     * No span is added when the URL is missing or not a String; exclusive bounds keep text typed
     * at either edge out of the link.
     */
    override fun setStyle(text: Editable, start: Int, end: Int, styleArgs: Map<String, Any>) {
        val url = styleArgs[KEY_URL] as? String
        url?.let {
            text.setSpan(
                getStyleSpan(it),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * Links are never extended to cover adjacent text.
     */
    override fun extendStyle(text: Editable, start: Int, end: Int) = false
}
