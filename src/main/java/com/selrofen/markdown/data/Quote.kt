/*
 * Converts lines starting with "> " into QuoteSpan spans and back again. parseSyntax matches each
 * such line that has content and asks every exclusion rule. It then spans the text after the
 * syntax with setStyle and marks the "> " prefix with setSyntaxStyle. extendStyle grows an
 * existing quote span over newly added text, and convertMarkdownToText deletes marker characters
 * and puts "> " back in front of each span.
 */
package com.selrofen.markdown.data

import android.os.Build
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import com.selrofen.markdown.setSyntaxStyle
import com.selrofen.markdown.spans.QuoteSpan
import java.util.regex.Pattern

/**
 * Quote markdown style.
 */
internal class Quote(
    private val parsingExclusionRules: List<ParsingExclusionRule>
) : SelrofenStyle() {

    override val delimiter = '>'
    override val styleSyntax = "> "
    override val spanClass: Class<*> = QuoteSpan::class.java
    /**
     * Only a '>' followed by one space at line start counts, and the content group needs at least
     * one character, so a bare "> " never matches.
     */
    override val wysiwygRegexString = "(?m)(?!\\\\)^(> )(.+)"
    override val regexString = "(?m)^(> )(.+)"
    override val isParagraphStyle = true
    override val isListStyle = false
    override val isOpeningSyntaxOnlyStyle = true
    /**
     * Marker inserted as an empty quote's only content when emptyLine is true;
     * convertMarkdownToText deletes it.
     */
    override val emptyStyleUnicode = "\u200c"
    override val styleRemovalString = "\n$emptyStyleUnicode\n$emptyStyleUnicode\n"

    override fun parseSyntax(text: Editable, fromWYSIWYG: Boolean): Boolean {
        var anyMatch = false
        val pattern: Pattern = if (fromWYSIWYG) wysiwygRegexPattern else regexPattern
        val matcher = pattern.matcher(text)
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            val styleLength = matcher.group().length
            // Counts '>' in the first matched character only, so it is 1 for any match of these
            // patterns; it is also the syntax length handed to exclusion rules.
            val styleSyntaxLength = text.subSequence(
                start, start + 1
            ).count { it == delimiter }
            // This ensures that delimiter char(s) are not sole content. At least 1 character must exist between delimiter and style syntax.
            if (styleLength > 2 && styleSyntaxLength == 1) {
                val ignoreExclusionRules = parsingExclusionRules
                    .map { it.ignoreStyleParsing(
                        text,
                        start,
                        end,
                        styleSyntaxLength,
                        isOpeningSyntaxOnlyStyle
                    ) }
                    .any { it }
                if (!ignoreExclusionRules) {
                    // For "> hi" at index 0 the text starts at 0 + 1 + 1 = 2, so the quote span
                    // covers "hi" (2 to 4) and the syntax style covers 0 to 2.
                    val wysiwygTextStart = start + styleSyntaxLength + 1 // 1 for space char
                    setStyle(text, wysiwygTextStart, end)
                    text.setSyntaxStyle(start, wysiwygTextStart)
                    anyMatch = true
                }
            }
        }
        return anyMatch
    }

    /**
     * Marker characters are removed first so they are not written out, then "> " is inserted at
     * each quote span's start.
     */
    override fun convertMarkdownToText(text: SpannableStringBuilder) {
        var i = 0
        var textLength = text.length
        while (i < textLength) {
            if (text[i].toString() == emptyStyleUnicode) {
                text.delete(i, i + 1)
                textLength--
            }
            i++
        }
        val list = text.getSpans(0, text.length, spanClass)
        if (!list.isNullOrEmpty()) {
            for (span in list) {
                text.insert(text.getSpanStart(span), styleSyntax)
            }
        }
    }

    /**
     * Same flow as ordered lists but with no arguments: a span touching the character before start
     * is removed and set again from its own start to end. Returns true whenever such a span
     * exists.
     */
    override fun extendStyle(text: Editable, start: Int, end: Int): Boolean {
        if (start > 0 && end <= text.length) {
            val previousSpans = text.getSpans(start - 1, start, spanClass)
            if (previousSpans?.isNullOrEmpty() == false) {
                val previous = previousSpans[0]
                val previousSpanStart = text.getSpanStart(previous)
                val previousSpanEnd = text.getSpanEnd(previous)
                // extend or merge If previous style span end index is less than current end index.
                if (previousSpanEnd < end) {
                    text.removeSpan(previous)
                    setStyle(text, previousSpanStart, end)
                }
                return true
            }
        }
        return false
    }

    /**
     * There is no paragraph splitting: one span covers start to end even across line breaks,
     * unless emptyLine is true, in which case a marker is inserted at start and only that
     * character is spanned.
     */
    override fun setStyle(text: Editable, start: Int, end: Int,
                          styleArgs: Map<String, Any>) {
        val addEmptyStyle = styleArgs[KEY_EMPTY_LINE] as? Boolean
            ?: DEFAULT_EMPTY_LINE
        if (addEmptyStyle) {
            text.insert(start, emptyStyleUnicode)
            text.setSpan(
                getStyleSpan(),
                start,
                start + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } else {
            text.setSpan(
                getStyleSpan(),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * Uses the foreground text color from the inherited configuration; stripe and gap sizes are
     * passed only on API 28 and later, and older versions get the color alone.
     */
    override fun getStyleSpan(): Any {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Stripe width 6, gap width 15
            QuoteSpan(configuration.textForegroundColor,
                6, 15
            )
        } else {
            QuoteSpan(configuration.textForegroundColor)
        }
    }

    companion object {
        /**
         * Available optional style arguments
         */
        private const val KEY_EMPTY_LINE = "emptyLine"
        /**
         * Default arguments
         */
        private const val DEFAULT_EMPTY_LINE = false
    }
}
