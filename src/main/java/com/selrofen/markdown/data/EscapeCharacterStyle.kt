/*
 * Handles backslash escapes of markdown delimiters in both directions. parseEscapeCharacters scans
 * markdown text outside code blocks and web URLs. It marks each escaped delimiter with an
 * EscapeCharacterSpan and styles the backslash as syntax. ignoreStyleParsing then lets other
 * styles drop a match whose delimiters carry such a span. addEscapeCharacters goes the other way:
 * it puts a backslash before each delimiter character found outside code block spans and URLs.
 */
package com.selrofen.markdown.data

import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.util.Patterns
import com.selrofen.markdown.removeSyntax
import com.selrofen.markdown.setSyntaxStyle
import com.selrofen.markdown.spans.CodeBlockSpan
import com.selrofen.markdown.spans.EscapeCharacterSpan
import java.util.regex.Pattern

internal class EscapeCharacterStyle: ParsingExclusionRule {
    private val regexPattern = Pattern.compile("""\\.""")
    val styleSyntax = "\\"
    /**
     * A backslash before a character outside this set is still styled as syntax, but the character
     * gets no EscapeCharacterSpan.
     */
    private val markdownStyleDelimiters = "*_~`>-#[]\\"

    /**
     * Returns true when an escape span overlaps the opening syntax range. For styles with closing
     * syntax it also checks the closing range, and the caller then skips the match.
     */
    override fun ignoreStyleParsing(
        text: Editable,
        startIndex: Int,
        endIndex: Int,
        syntaxCharCount: Int,
        openingSyntaxOnlyStyle: Boolean
    ): Boolean {
        val escapeSpans = mutableListOf<EscapeCharacterSpan>()
        text.getSpans(startIndex, startIndex + syntaxCharCount, EscapeCharacterSpan::class.java)
            .forEach { escapeSpans.add(it) }
        // Styles with a closing syntax also check the closing delimiters
        if (!openingSyntaxOnlyStyle) {
            text.getSpans(endIndex - syntaxCharCount, endIndex, EscapeCharacterSpan::class.java)
                .forEach { escapeSpans.add(it) }
        }
        return escapeSpans.isNotEmpty()
    }

    fun parseEscapeCharacters(text: Editable) {
        val excludeIndices = mutableListOf<Int>()
        excludeIndices.addAll(
            findIndicesForPatterns(
                listOf(
                    CodeBlock().regexPattern,
                    Patterns.WEB_URL
                ),
                text,
            )
        )
        val matcher = regexPattern.matcher(text)
        while (matcher.find()) {
            val startIndex = matcher.start()
            val endIndex = matcher.end()
            // Only the backslash position is checked against the excluded ranges.
            if (!excludeIndices.contains(startIndex)) {
                val character = text.subSequence(startIndex + 1, endIndex).toString()
                if (markdownStyleDelimiters.contains(character)) {
                    text.setSpan(
                        EscapeCharacterSpan(),
                        startIndex + 1,
                        endIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                text.setSyntaxStyle(startIndex, startIndex + 1)
            }
        }

        text.removeSyntax()
    }

    fun addEscapeCharacters(text: SpannableStringBuilder) {
        val excludeIndices = mutableListOf<Int>()
        text.getSpans(
            0,
            text.length,
            CodeBlockSpan::class.java
        ).toList()
            .forEach { codeSpan ->
                val codeStartIndex = text.getSpanStart(codeSpan)
                val codeEndIndex = text.getSpanEnd(codeSpan)
                // Add all indices within code block span to exclude indices
                excludeIndices.addAll((codeStartIndex until codeEndIndex).toList())
            }
        excludeIndices.addAll(
            findIndicesForPatterns(
                listOf(
                    Patterns.WEB_URL,
                ),
                text
            )
        )

        // Exclude indices refer to the text before any escape characters were inserted
        var insertedCount = 0
        var i = 0
        while (i < text.length) {
            // excludeIndices were recorded on the unedited text, so subtracting insertedCount maps
            // the current index back. For "a*b", the star at 1 becomes "\*" and insertedCount
            // becomes 1. The extra i++ skips the shifted star, so 'b' at index 3 maps back to 2.
            if (!excludeIndices.contains(i - insertedCount)) {
                val character = text.subSequence(i, i+1).toString()
                if (markdownStyleDelimiters.contains(character)) {
                    // trim drops the leading space, leaving only the backslash and the character.
                    text.replace(i, i+1," $styleSyntax$character".trim())
                    insertedCount++
                    i++
                }
            }
            ++i
        }
    }

    /**
     * Collects every index covered by any match of any pattern. Overlapping matches add duplicate
     * indices, which the callers only test with contains.
     */
    private fun findIndicesForPatterns(patterns: List<Pattern>, text: Editable): MutableList<Int> {
        val excludeIndices = mutableListOf<Int>()
        patterns.forEach { regexPattern ->
            val matcher = regexPattern.matcher(text)
            while (matcher.find()) {
                val startIndex = matcher.start()
                val endIndex = matcher.end()
                excludeIndices.addAll((startIndex until endIndex).toList())
            }
        }
        return excludeIndices
    }

}
