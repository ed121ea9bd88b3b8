/*
 * Parses and writes back headings that start with up to three '#' marks and store the mark count
 * as the level of a HeaderSpan. parseSyntax counts the leading marks of each matched line and runs
 * the exclusion rules on the opening marks only. It then sets a header span over the content and a
 * syntax span over the marks and their space. convertMarkdownToText puts the marks back before
 * each span, and extendStyle stretches an adjacent header span over edited text.
 */
package com.selrofen.markdown.data

import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import com.selrofen.markdown.setSyntaxStyle
import com.selrofen.markdown.spans.HeaderSpan
import kotlin.math.min

internal class Header(
    private val parsingExclusionRules: List<ParsingExclusionRule>,
) : SelrofenStyle() {
    override val delimiter = '#'
    private val syntaxEndSymbol = ' '
    override val styleSyntax = "$delimiter$syntaxEndSymbol"
    override val spanClass = HeaderSpan::class.java
    /**
     * The second alternative matches a line underlined with two or more '-' or '=' characters.
     * parseSyntax styles such a match only if its searched prefix holds a '#'.
     */
    override val wysiwygRegexString =
        "(?m)(^#{1,3}[^\\S\\\n][^\\\n]+)|((\\\n|^)[^\\S]+.*?\\\n(-{2,}|={2,})[^\\S\\\n]*$)"
    override val regexString =
        "(?m)(^#{1,3}[^\\S\\\n][^\\\n]+)|((\\\n|^)[^\\S]+.*?\\\n(-{2,}|={2,})[^\\S\\\n]*$)"
    override val isParagraphStyle = false
    override val isListStyle = false
    override val isOpeningSyntaxOnlyStyle = true
    override fun getStyleSpan(): Any =
            getStyleSpan(DEFAULT_LEVEL)

    private fun getStyleSpan(level: Int): Any {
        return HeaderSpan(level)
    }

    override fun parseSyntax(text: Editable, fromWYSIWYG: Boolean): Boolean {
        var foundMarkdownSyntax = false
        val pattern = if (fromWYSIWYG) wysiwygRegexPattern else regexPattern
        val matcher = pattern.matcher(text)
        while (matcher.find()) {
            val startIndex = matcher.start()
            val endIndex = matcher.end()
            val length = matcher.group().length
            // The scan is capped by both the match length and HeaderSpan.MAX_LEVEL. For "## Title"
            // the text before the first space is "##", which gives two marks as long as the cap
            // covers them.
            val maxSearchRange = min(length, HeaderSpan.MAX_LEVEL) + startIndex
            val searchString = text.subSequence(startIndex, maxSearchRange).toString().substringBefore(syntaxEndSymbol)
            val numberOfDelimiters = searchString.count { it == delimiter }
            val adjustedLength = length - numberOfDelimiters

            // A match whose prefix holds no '#' is skipped. The exclusion rules treat the marks as
            // opening-only syntax, so no closing range is checked.
            if (adjustedLength > 0 && numberOfDelimiters > 0) {
                val shouldExclude = parsingExclusionRules.map {
                    it.ignoreStyleParsing(
                        text = text,
                        start = startIndex,
                        end = endIndex,
                        syntaxCharCount = numberOfDelimiters,
                        openingSyntaxOnlyStyle = isOpeningSyntaxOnlyStyle
                    )
                }.any { it }
                // The header span starts after the marks and their space. For "## Title" it covers
                // "Title" from index 3, while the syntax span covers "## ".
                if (shouldExclude) {
                    continue
                }
                // 1. Set style span
                setStyle(
                    text,
                    startIndex + numberOfDelimiters + 1,
                    endIndex,
                    mapOf(KEY_LEVEL to numberOfDelimiters)
                )
                // 2. Set style syntax span
                text.setSyntaxStyle(
                    startIndex,
                    startIndex + numberOfDelimiters + 1
                )
                foundMarkdownSyntax = true
            }
        }
        return foundMarkdownSyntax
    }

    override fun convertMarkdownToText(text: SpannableStringBuilder) {
        val spans = text.getSpans(
            0,
            text.length,
            spanClass
        )
        if (spans.isEmpty()) return

        spans.forEach { span ->
            if (span is HeaderSpan) {
                val spanStartIndex = text.getSpanStart(span)
                val level = span.level
                // spanStartIndex is read only once, so each extra '#' goes in front of the "# "
                // already inserted. Level 2 therefore yields "## ".
                text.insert(spanStartIndex, styleSyntax)
                for (i in 1 until level) {
                    text.insert(spanStartIndex, delimiter.toString())
                }
            }
        }
    }

    /**
     * Returns true whenever a header span touches the edited range, even when that span already
     * reaches far enough and is left unchanged. The span ending before startIndex is tried first,
     * and the one at endIndex only when none comes before.
     */
    override fun extendStyle(text: Editable, startIndex: Int, endIndex: Int): Boolean {
        if (startIndex > 0 && endIndex <= text.length) {
            val preSpans = text.getSpans(startIndex - 1, startIndex, spanClass)
            if (preSpans.isNotEmpty()) {
                val preSpan = preSpans.first()
                val preSpanStartIndex = text.getSpanStart(preSpan)
                val preSpanEndIndex = text.getSpanEnd(preSpan)
                if (preSpanEndIndex < endIndex) {
                    val level = preSpan?.level
                    if (level != null) {
                        // The span is replaced rather than resized, and its level is carried over
                        // through KEY_LEVEL.
                        text.removeSpan(preSpan)
                        // Extend the pre span up to the end index
                        setStyle(text, preSpanStartIndex, endIndex, mapOf(KEY_LEVEL to level))
                    }
                }
                return true
            }
        }
        if (startIndex >= 0 && endIndex < text.length) {
            val postSpans = text.getSpans(endIndex, endIndex + 1, spanClass)
            if (postSpans.isNotEmpty()) {
                val postSpan = postSpans.first()
                val postSpanStartIndex = text.getSpanStart(postSpan)
                val postSpanEndIndex = text.getSpanEnd(postSpan)
                if (postSpanStartIndex > startIndex) {
                    val level = postSpan?.level
                    if (level != null) {
                        text.removeSpan(postSpan)
                        // Extend the post span back to the start index
                        setStyle(text, startIndex, postSpanEndIndex, mapOf(KEY_LEVEL to level))
                    }
                }
                return true
            }
        }
        return false
    }

    override fun setStyle(
        text: Editable,
        startIndex: Int,
        endIndex: Int,
        styleArgs: Map<String, Any>
    ) {
        // The level falls back to DEFAULT_LEVEL when the key is missing or its value is not an
        // Int.
        var level = DEFAULT_LEVEL
        if (styleArgs.containsKey(KEY_LEVEL)) {
            (styleArgs[KEY_LEVEL] as? Int)?.let { level = it }
        }
        text.setSpan(
            getStyleSpan(level),
            startIndex, endIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    companion object {
        const val KEY_LEVEL = "level"
        private const val DEFAULT_LEVEL = 1
    }
}
