/*
 * Turns numbered-list markdown lines into OrderedListSpan spans in an Editable, and turns those
 * spans back into "N. " text. parseSyntax finds lines made of optional leading spaces, digits, a
 * period and content. It turns the indentation into a list level, asks every exclusion rule, and
 * hands each surviving match to setStyleParseSyntax, which accepts a number only if it is 1 or
 * follows the previous same-level line's number. setStyle and extendStyle apply or grow spans and
 * take each number from the line before through getPreviousLineNumberIfPossible. That lookup reads
 * spans already in the text, so earlier lines must be styled before later ones to get their
 * numbers. convertMarkdownToText removes the marker characters and writes the number prefixes back
 * in.
 */
package com.selrofen.markdown.data

import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import com.selrofen.markdown.setSyntaxStyle
import com.selrofen.markdown.spans.OrderedListSpan
import com.selrofen.markdown.util.getIndexParagraphEnd
import com.selrofen.markdown.util.getIndexParagraphStart
import com.selrofen.markdown.util.getPreviousLineListLevelIfPossible
import java.util.regex.Pattern

/**
 * OrderedList markdown style.
 */
internal class OrderedList(
    private val parsingExclusionRules: List<ParsingExclusionRule>
) : SelrofenStyle() {

    override val delimiter = '.'
    /**
     * Its length, 2, is what parseSyntax passes to exclusion rules as the syntax character count,
     * whatever the real digit count is.
     */
    override val styleSyntax = "1."
    override val spanClass: Class<*> = OrderedListSpan::class.java
    /**
     * Group 1 captures the leading spaces and group 2 the digits; the period must be followed by
     * whitespace and at least one more character. Both regex strings are the same, so WYSIWYG and
     * plain parsing match the same lines.
     */
    override val wysiwygRegexString = "(?m)(^ *)(\\d+)\\.\\s.+$"
    override val regexString = "(?m)(^ *)(\\d+)\\.\\s.+$"
    override val isParagraphStyle = true
    override val isListStyle = true
    override val isOpeningSyntaxOnlyStyle = true
    /**
     * Marker character inserted as the only content of an empty list item when the emptyLine
     * argument is true; convertMarkdownToText deletes it again.
     */
    override val emptyStyleUnicode = "\u200e"
    override val styleRemovalString = "$emptyStyleUnicode\n"

    /**
     * With no arguments the span always gets number DEFAULT_LIST_NUMBER.
     */
    override fun getStyleSpan(): Any = OrderedListSpan(DEFAULT_LIST_NUMBER)

    fun getStyleSpan(number: Int): Any = OrderedListSpan(number)
    fun getStyleSpan(number: Int, level: Int): Any = OrderedListSpan(number, level)

    override fun parseSyntax(text: Editable, fromWYSIWYG: Boolean): Boolean {
        var anyMatch = false
        val pattern: Pattern = if (fromWYSIWYG) wysiwygRegexPattern else regexPattern
        val matcher = pattern.matcher(text)
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            val styleLength = end - start
            val indentLevelSegment = matcher.group(1)?.length ?: 0
            // Every 5 spaces add one level and any remainder is dropped: 0-4 spaces give level 1
            // and 5-9 give level 2, e.g. 7 spaces give 7 / 5 + 1 = 2.
            val listLevel = (indentLevelSegment / 5) + 1
            val numericalSegmentLength = matcher.group(2)?.length ?: 1
            val numericalSegmentString = text.subSequence(
                start + indentLevelSegment,
                start + indentLevelSegment + numericalSegmentLength
            ).toString()
            // The digits are read back from the text, and a value too large for Int falls back to
            // 1.
            var listNumber = numericalSegmentString.toIntOrNull()
                ?: DEFAULT_LIST_NUMBER
            // This ensures that delimiter char(s) are not sole content. At least 1 character must exist between delimiter and style syntax.
            if (styleLength > indentLevelSegment + numericalSegmentLength + 2) {
                // If any rule claims the match, the line stays unstyled; every rule is still
                // called because map runs before any.
                val ignoreExclusionRules = parsingExclusionRules
                    .map { it.ignoreStyleParsing(
                        text, start, end, styleSyntax.length, isOpeningSyntaxOnlyStyle
                    ) }
                    .any { it }
                if (!ignoreExclusionRules) {
                    val args = mapOf(
                        KEY_LIST_NUMBER to listNumber,
                        "listLevel" to listLevel
                    )
                    // The text start skips indent, digits, period and space: for "  12. x" at
                    // index 0 that is 0 + 2 + 2 + 2 = 6, where "x" begins.
                    val wysiwygTextStart = start + indentLevelSegment + numericalSegmentLength + 2 // 2 for '. '
                    val setInitStyle =
                        setStyleParseSyntax(text, start, wysiwygTextStart, end,
                            fromWYSIWYG, args)
                    // The syntax prefix is styled only when the number was accepted, so a line
                    // like "5. x" directly after "2. y" keeps its plain text.
                    if (setInitStyle) {
                        text.setSyntaxStyle(start, start + indentLevelSegment
                                + numericalSegmentLength + 2)
                        anyMatch = true
                    }
                }
            }
        }
        return anyMatch
    }

    /**
     * Restores markdown: marker characters are deleted first, then each OrderedListSpan start gets
     * its number prefix.
     */
    override fun convertMarkdownToText(text: SpannableStringBuilder) {
        var i = 0
        var textLength = text.length
        // Remove empty style
        while (i < textLength) {
            if (text[i].toString() == emptyStyleUnicode) {
                text.delete(i, i + 1)
                textLength--
            }
            i++
        }
        val list = text.getSpans(0, text.length, spanClass) as? Array<OrderedListSpan>
        if (list != null && list.isNotEmpty()) {
            for (span in list) {
                val spanStart = text.getSpanStart(span)
                val number = span.number
                val listLevel = span.level
                // Insert correct char(s) into Spannable with correct indexing.
                val stringBuilder = java.lang.StringBuilder("$number. ")
                // Add correct indentation in accordance with list level.
                val indentation = "     ".repeat(listLevel - 1)
                // Five spaces per level above 1 go in front, so number 3 at level 2 becomes "
                // 3. ", the same indentation parseSyntax divides by 5.
                stringBuilder.insert(0, indentation)
                text.insert(spanStart, stringBuilder)
            }
        }
    }

    /**
     * Grows a list span when text is added right after it. It finds a span covering the character
     * before start; if that span ends before end, it is removed and set again from its own start
     * to end with its number and level. Returns true whenever such a span exists, even if it
     * already reached end, and false at index 0 or when end is past the text length.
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
                    // Get list level and previous list number from previous span, if available
                    val previousListNumber = (previous as? OrderedListSpan)?.number
                    // The level falls back to 1 only when the found span cannot be cast to
                    // OrderedListSpan.
                    val previousListLevel = (previous as? OrderedListSpan)?.level ?: 1
                    previousListNumber?.let { // Checks if previous list style exists.
                        text.removeSpan(previous)
                        val args = mapOf(
                            KEY_LIST_NUMBER to it,
                            "listLevel" to previousListLevel)
                        // setStyle still replaces the passed number with the previous line's
                        // number + 1 when a same-level item comes before previousSpanStart.
                        setStyle(text, previousSpanStart, end, args)
                    }
                }
                return true
            }
        }
        return false
    }

    /**
     * The level comes from the listLevel argument, else from the previous line's level, else 1.
     * The number comes from listNumber, else 1, but a same-level number on the previous line
     * always overrides it with that number + 1, e.g. a previous 4 gives 5.
     */
    override fun setStyle(text: Editable, start: Int, end: Int,
                          styleArgs: Map<String, Any>) {
        val addEmptyStyle = styleArgs[KEY_EMPTY_LINE] as? Boolean
            ?: DEFAULT_EMPTY_LINE
        val currentListLevel = if (styleArgs.containsKey("listLevel")) {
            styleArgs["listLevel"] as Int
        } else text.getPreviousLineListLevelIfPossible(start) ?: 1
        var currentListNumber = if (styleArgs.containsKey(KEY_LIST_NUMBER)) {
            styleArgs[KEY_LIST_NUMBER] as Int
        } else DEFAULT_LIST_NUMBER
        val previousListNumber = getPreviousLineNumberIfPossible(text, start, currentListLevel)
        previousListNumber?.let {
            currentListNumber = it + 1       // Increment number if previous list number exists.
        }
        // Empty-line mode inserts one marker at start and spans only that character, so end is not
        // used.
        if (addEmptyStyle) {
            text.insert(start, emptyStyleUnicode)
            text.setSpan(
                getStyleSpan(number = currentListNumber, level = currentListLevel),
                start,
                start + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

        } else {
            /**
             * Check if the end index of the current paragraph/line is less than the input end index.
             * If true, apply the span up to the paragraph end and continue with the next paragraph
             * within the input span range.
             *
             * Otherwise, apply style to the span range.
             */
            val paragraphEnd = text.getIndexParagraphEnd(start)
            // Spans are split per paragraph: each paragraph gets its own span, and the recursive
            // call works out its number again from the span just set, so a following paragraph can
            // take the previous one's number + 1 instead of the same passed number.
            if (paragraphEnd < end) {
                text.setSpan(
                    getStyleSpan(number = currentListNumber, level = currentListLevel),
                    start,
                    paragraphEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                setStyle(text,
                    text.getIndexParagraphStart(paragraphEnd + 1),
                    end,
                    styleArgs
                )
            } else {
                text.setSpan(
                    getStyleSpan(number = currentListNumber, level = currentListLevel),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
    }

    /**
     * Sets the initial style span while parsing syntax.
     *
     * @return true if style was applied, otherwise false.
     */
    private fun setStyleParseSyntax(
        text: Editable,
        parseIndexStart: Int,
        textIndexStart: Int,
        textIndexEnd: Int,
        fromWYSIWYG: Boolean,
        styleArgs: Map<String, Any>): Boolean {
        val addEmptyStyle = styleArgs[KEY_EMPTY_LINE] as? Boolean
            ?: DEFAULT_EMPTY_LINE
        val currentListLevel = if (styleArgs.containsKey("listLevel")) {
            styleArgs["listLevel"] as Int
        } else text.getPreviousLineListLevelIfPossible(parseIndexStart) ?: 1
        var currentListNumber = if (styleArgs.containsKey(KEY_LIST_NUMBER)) {
            styleArgs[KEY_LIST_NUMBER] as Int
        } else DEFAULT_LIST_NUMBER
        val previousListNumber = getPreviousLineNumberIfPossible(text, parseIndexStart,
            currentListLevel)
        // Number 1 is always accepted, and in WYSIWYG parsing it is renumbered to follow a
        // same-level previous item. Any other number needs a same-level previous item and must
        // equal its number + 1, e.g. after 2 only 3 passes.
        when {
            currentListNumber == DEFAULT_LIST_NUMBER -> {
                /**
                 * WYSIWYG and previous paragraph exists.
                 * e.g. 1. List example
                 *      2. #
                 */
                if (fromWYSIWYG && previousListNumber != null) {
                    previousListNumber
                    currentListNumber = previousListNumber + 1
                }
            }
            previousListNumber == null -> {
                /**
                 * No previous number exists and the default number is not the current number.
                 * This case prevents illegal numbering and is only allowed if it's the first entry
                 * of a list.
                 *
                 * e.g. But        1. Hey!
                 *      1. This is  2. #    <- Allowed
                 *          8. Not  3. I just heard. #  <- Illegal
                 *          1. This is allowed              <- Allowed
                 */
                return false
            }
            currentListNumber != previousListNumber + 1 -> {
                /**
                 * Current number does not conform to the previous number + 1. Style span should not
                 * be applied nor rendered.
                 */
                return false
            }
            else -> {}
        }
        // Unlike setStyle, the span starts at textIndexStart, after the syntax, and covers the
        // match up to textIndexEnd in one piece.
        if (addEmptyStyle) {
            text.insert(textIndexStart, emptyStyleUnicode)
            text.setSpan(
                getStyleSpan(number = currentListNumber, level = currentListLevel),
                textIndexStart,
                textIndexStart + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } else {
            text.setSpan(
                getStyleSpan(number = currentListNumber, level = currentListLevel),
                textIndexStart,
                textIndexEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return true
    }

    /**
     * Looks for list spans in the two characters before startIndex, around the end of the previous
     * line, and uses only the first one found. A same-level span returns its number. A deeper span
     * steps back to that line's paragraph start and searches again, so nested items are skipped. A
     * shallower span or no span gives null. E.g. "1. a", then "     1. b", then a level-1 line:
     * the level-2 span is skipped and "a" gives 1, so the new line becomes 2.
     */
    private fun getPreviousLineNumberIfPossible(
        text: Editable,
        startIndex: Int,
        level: Int = 1
    ): Int? {
        // Below index 2 there is no room for a previous line plus its line break.
        if (startIndex > 1) {
            val lastParagraphEndIndex = startIndex - 2
            val spans = text.getSpans(
                lastParagraphEndIndex,
                startIndex,
                spanClass)
            if (!spans.isNullOrEmpty()) {
                val spanLevel = (spans.first() as? OrderedListSpan)?.level ?: -1
                val previousNumber = (spans.first() as? OrderedListSpan)?.number ?: -1
                when {
                    spanLevel == level -> {
                        if (previousNumber != -1) {
                            return previousNumber
                        }
                    }
                    level < spanLevel -> {
                        val lastParagraphStartIndex =
                            text.getIndexParagraphStart(lastParagraphEndIndex)
                        return getPreviousLineNumberIfPossible(text, lastParagraphStartIndex, level)
                    }
                }
            }
        }
        return null
    }

    companion object {
        /**
         * Available optional style arguments
         */
        const val KEY_LIST_NUMBER = "listNumber"
        /**
         * When true, setStyle and setStyleParseSyntax insert a marker character and span it
         * instead of spanning existing text.
         */
        private const val KEY_EMPTY_LINE = "emptyLine"
        /**
         * Default arguments
         */
        const val DEFAULT_LIST_NUMBER = 1
        private const val DEFAULT_EMPTY_LINE = false
    }
}
