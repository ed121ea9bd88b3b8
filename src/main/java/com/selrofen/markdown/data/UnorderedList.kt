/*
 * Turns lines that start with optional spaces, then '-' or '*', then a blank, into
 * UnorderedListSpan spans whose level rises by one for every five leading spaces, and writes such
 * spans back as markdown prefixes. parseSyntax finds matches and passes each to setStyle, which
 * picks the level from its arguments, the previous line or 1. extendStyle stretches the span just
 * before a position, and convertMarkdownToText reverses parsing.
 */
package com.selrofen.markdown.data

import android.os.Build
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import com.selrofen.markdown.setSyntaxStyle
import com.selrofen.markdown.spans.UnorderedListSpan
import com.selrofen.markdown.util.getPreviousLineListLevelIfPossible

class UnorderedList(private val parsingExclusionRules: List<ParsingExclusionRule>) : SelrofenStyle() {
    companion object {
        private const val DEFAULT_EMPTY_LINE = false
        private const val KEY_EMPTY_LINE = "emptyLine"
        private const val BULLET_RADIUS = 10
        private const val delimiterAlternative = '*'
    }

    override val delimiter = '-'
    override val styleSyntax = "$delimiter "
    override val spanClass: Class<*> = UnorderedListSpan::class.java
    /**
     * Group 1 holds the leading spaces; one delimiter and one non-newline whitespace character
     * must follow, then at least one more character, so a bare "- " line does not match.
     */
    override val wysiwygRegexString = "(?m)(^ *)(?:\\$delimiterAlternative|$delimiter)[^\\S\\r\\n].+"
    override val regexString = "(?m)(^ *)(?:\\$delimiterAlternative|$delimiter)[^\\S\\r\\n].+"
    override val isParagraphStyle = true
    override val isListStyle = true
    override val isOpeningSyntaxOnlyStyle = true
    /**
     * A zero-width space gives an item with no text one character for its span to cover;
     * convertMarkdownToText strips it again.
     */
    override val emptyStyleUnicode = "${'\u200B'}"
    override val styleRemovalString = "$emptyStyleUnicode\n"

    override fun getStyleSpan(): Any {
        return getStyleSpan(1)
    }

    fun getStyleSpan(level: Int): Any {
        // Only API 28 and later get the explicit bullet radius.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            UnorderedListSpan(configuration.textForegroundColor, BULLET_RADIUS, level)
        } else {
            UnorderedListSpan(configuration.textForegroundColor, level)
        }
    }

    override fun parseSyntax(text: Editable, fromWYSIWYG: Boolean): Boolean {
        var isNewStyleSet = false
        val pattern = if (fromWYSIWYG) wysiwygRegexPattern else regexPattern
        val matcher = pattern.matcher(text)

        while (matcher.find()) {
            val startingIndex = matcher.start()
            val endIndex = matcher.end()
            val leadingSpacesCount = matcher.group(1)?.length ?: 0
            // Every five leading spaces indent the item one level deeper
            val level = (leadingSpacesCount / 5) + 1

            val matchTextLength = matcher.group().length
            var syntaxCount = 0
            text.subSequence(startingIndex + leadingSpacesCount, startingIndex + leadingSpacesCount + 1).forEach {
                if (it == delimiter || it == delimiterAlternative) {
                    syntaxCount++
                }
            }

            if (matchTextLength > 0 && syntaxCount == 1) {
                // Any rule returning true excludes the match, leaving the line unstyled.
                val isStyleExcluded = parsingExclusionRules.map {
                    it.ignoreStyleParsing(text, startingIndex, endIndex, syntaxCount, isOpeningSyntaxOnlyStyle)
                }.any { it }

                if (!isStyleExcluded) {
                    isNewStyleSet = true
                    val customSpanArgs = mapOf<String, Any>("listLevel" to level)
                    // For "     - item" at index 0: five spaces give level 2, the span covers
                    // "item" from index 7, and the "     - " prefix at 0..7 gets the syntax style.
                    setStyle(text, startingIndex + leadingSpacesCount + syntaxCount + 1, endIndex, customSpanArgs)
                    text.setSyntaxStyle(startingIndex, startingIndex + leadingSpacesCount + syntaxCount + 1)
                }
            }
        }
        return isNewStyleSet
    }

    override fun convertMarkdownToText(text: SpannableStringBuilder) {
        var length = text.length
        var index = 0
        while (index < length) {
            if (text[index].toString() == emptyStyleUnicode) {
                text.delete(index, index + 1)
                length--
            }
            index++
        }

        val spans = text.getSpans(0, text.length, spanClass) as? Array<UnorderedListSpan>
        if (spans != null && spans.isNotEmpty()) {
            for (it in spans) {
                val startingIndex = text.getSpanStart(it)
                val level = it.level
                val prefixString = StringBuilder("$styleSyntax")
                // Level 2 inserts five spaces plus "- " at the span start, matching what
                // parseSyntax reads.
                prefixString.insert(0, "     ".repeat(level - 1))
                text.insert(startingIndex, prefixString)
            }
        }
    }

    /**
     * Returns true whenever a list span covers the character before start, even if nothing
     * changes; only a span ending before end is replaced by one from its old start to end at the
     * same level. Exclusive-exclusive spans do not grow on their own when text is typed at their
     * edge.
     */
    override fun extendStyle(text: Editable, start: Int, end: Int): Boolean {
        if (start > 0 && end <= text.length) {
            val spans = text.getSpans(start - 1, start, spanClass)
            if (spans != null && spans.isNotEmpty()) {
                val span = spans.first() as? UnorderedListSpan
                val level = span?.level ?: 1
                val spanStart = text.getSpanStart(span)
                if (text.getSpanEnd(span) < end) {
                    text.removeSpan(span)
                    setStyle(text, spanStart, end, mapOf<String, Any>("listLevel" to level))
                }
                return true
            }
        }
        return false
    }

    override fun setStyle(text: Editable, start: Int, end: Int, styleArgs: Map<String, Any>) {
        val isEmptyLine = (if (styleArgs.containsKey(KEY_EMPTY_LINE)) styleArgs[KEY_EMPTY_LINE] as? Boolean else null) ?: DEFAULT_EMPTY_LINE
        val listLevel = when {
            // Without a listLevel argument the level comes from the previous line when possible,
            // else 1.
            styleArgs.containsKey("listLevel") -> (styleArgs["listLevel"] as? Int) ?: 1
            else -> text.getPreviousLineListLevelIfPossible(start) ?: 1
        }
        // An empty line gets the placeholder inserted at start and a span over that one character,
        // ignoring end.
        if (isEmptyLine) {
            text.insert(start, emptyStyleUnicode)
            text.setSpan(getStyleSpan(listLevel), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            text.setSpan(getStyleSpan(listLevel), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}
