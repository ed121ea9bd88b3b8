package com.selrofen.markdown.data

import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import com.selrofen.markdown.setSyntaxStyle

/**
 * Defines the expected behavior of a markdown style. New styles can be added via implementing one of these modules.
 *
 * @property isParagraphStyle If style is paragraph based or not.
 * @property isListStyle If style is a list based style, or not.
 * @property isOpeningSyntaxOnlyStyle If style is an opening syntax only style type.
 *
 */
abstract class BasicStyle(val parsingExclusionRules: List<ParsingExclusionRule>) : SelrofenStyle() {

    public override val isParagraphStyle: Boolean
        get() = false

    public override val isListStyle: Boolean
        get() = false

    public override val isOpeningSyntaxOnlyStyle: Boolean = false

    override fun parseSyntax(text: Editable, fromWYSIWYG: Boolean): Boolean {
        val pattern = if (fromWYSIWYG) wysiwygRegexPattern else regexPattern
        val m = pattern.matcher(text)
        var addedStyleSpan = false
        while (m.find()) {
            val start = m.start()
            val end = m.end()
            val matchLength = m.group().length
            // The regex lets a match open with one or two delimiters, so the first two characters
            // are counted; for "*a**", startSyntaxLength is 1.
            val startSyntax = text.subSequence(start, start + 2)
            val startSyntaxLength = startSyntax.fold(0) { acc, c ->
                if (c == delimiter) {
                    acc + 1
                } else {
                    acc
                }
            }
            // The closing side is counted the same way over the last two characters; "**a*" gives
            // endSyntaxLength 1.
            val endSyntax = text.subSequence(end - 2, end)
            val endSyntaxLength = endSyntax.fold(0) { acc, c ->
                if (c == delimiter) {
                    acc + 1
                } else {
                    acc
                }
            }
            // The smaller count marks the syntax on both ends, so "*a**" marks one delimiter at
            // each end as syntax.
            val syntaxLength = startSyntaxLength.coerceAtMost(endSyntaxLength)
            if (matchLength > 0) {
                val exclusionRules = parsingExclusionRules
                    .map {
                        it.ignoreStyleParsing(
                            text,
                            start,
                            end,
                            syntaxLength,
                            isOpeningSyntaxOnlyStyle
                        )
                    }
                // Any single exclusion rule returning true skips styling for this match.
                if (!exclusionRules.any { it }) {
                    // The styled span excludes each side's own delimiter count, which can differ
                    // from syntaxLength when the two sides are unequal.
                    setStyleParseSyntax(text, start + startSyntaxLength, end - endSyntaxLength)
                    text.setSyntaxStyle(start, start + syntaxLength)
                    text.setSyntaxStyle(end - syntaxLength, end)
                    addedStyleSpan = true
                }
            }
        }
        return addedStyleSpan
    }

    override fun convertMarkdownToText(text: SpannableStringBuilder) {
        val spans = text.getSpans(0, text.length, spanClass)
        if (spans.isNotEmpty()) {
            for (span in spans) {
                var start = text.getSpanStart(span)
                var end = text.getSpanEnd(span)
                val styleTextParts =
                    text.subSequence(start, end).toString().toCharArray()
                for (i in styleTextParts.indices) {
                    if (styleTextParts[i].isWhitespace()) {
                        continue
                    }
                    // Moves start forward to the first non-whitespace character; if the span is
                    // all whitespace, start and end stay at the span bounds.
                    start += i
                    break
                }
                for (i in styleTextParts.size - 1 downTo 0) {
                    if (styleTextParts[i].isWhitespace()) {
                        continue
                    }
                    // end is rebuilt from the original span start so it lands just after the last
                    // non-whitespace character.
                    end = text.getSpanStart(span) + i + 1
                    break
                }
                // The closing syntax goes in first so the start index, which lies before it, stays
                // valid for the second insert.
                text.insert(end, styleSyntax)
                text.insert(start, styleSyntax)
            }
        }
    }

    /**
     * If possible, extends previous style to provided indexes, if style exists in surrounding text.
     *
     * @param text Current text that may have a style span adjacent to indexes.
     * @param start Start index of provided style to be checked.
     * @param end End index of provided style to be checked.
     */
    override fun extendStyle(text: Editable, start: Int, end: Int): Boolean {
        // If start is greater than 0, we want to check if style should be extended backwards
        if (start > 0 && end <= text.length) {
            // A span covering the character just before start means the new range touches an
            // existing style.
            val backwardExtendSpans = text.getSpans(start - 1, start, spanClass)
            if (!backwardExtendSpans.isNullOrEmpty()) {
                val span = backwardExtendSpans.first()
                val spanStart = text.getSpanStart(span)
                val spanEnd = text.getSpanEnd(span)
                // The span is only replaced when it would grow; either way the method reports that
                // a style was found.
                if (spanEnd < end) {
                    text.removeSpan(span)
                    setStyle(text, spanStart, end)
                }
                return true
            }
        }

        // The forward check runs only when no backward span was found, because that path returns
        // early.
        if (start >= 0 && end < text.length) {
            // If start is 0 or greater, we want to check if style should be extended forwards
            val forwardExtendSpans = text.getSpans(end, end + 1, spanClass)
            if (!forwardExtendSpans.isNullOrEmpty()) {
                val span = forwardExtendSpans.first()
                val spanStart = text.getSpanStart(span)
                val spanEnd = text.getSpanEnd(span)
                // A forward span is widened back to start only when it begins after start.
                if (spanStart > start) {
                    text.removeSpan(span)
                    setStyle(text, start, spanEnd)
                }
                return true
            }
        }
        return false
    }

    /**
     * Overlapping spans of the same class are cut so only the parts outside start..end survive,
     * then one new span covers the range, avoiding stacked spans.
     */
    private fun setStyleParseSyntax(
        settableText: Editable,
        start: Int,
        end: Int,
        additionalArgs: Map<String, Any> = emptyMap()
    ) {
        val spans = settableText.getSpans(start, end, this.spanClass)
        if (spans.isNotEmpty()) {
            for (span in spans) {
                val spanStart = settableText.getSpanStart(span)
                val spanEnd = settableText.getSpanEnd(span)
                settableText.removeSpan(span)
                if (spanStart < start) {
                    setStyle(settableText, spanStart, start, additionalArgs)
                }
                if (spanEnd > end) {
                    setStyle(settableText, end, spanEnd, additionalArgs)
                }
            }
        }
        setStyle(settableText, start, end, additionalArgs)
    }

    /**
     * Applies a style. Called when user has provided the style pattern.
     *
     * @param text Editable text to set style span on.
     * @param start Start index of new style span to be added.
     * @param end End index of new style span to be added.
     */
    override fun setStyle(text: Editable, start: Int, end: Int, styleArgs: Map<String, Any>) {
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the style.
        text.setSpan(
            getStyleSpan(),
            start,
            end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
}
