/*
 * Finds backtick-delimited inline code in editable text, gives the inner content a CodeSpan and
 * styles the backticks as syntax. Each regex match goes through the injected exclusion rules
 * before any span is set, so one rule can veto styling of that match.
 */
package com.selrofen.markdown.data

import android.text.Editable
import com.selrofen.markdown.setSyntaxStyle
import com.selrofen.markdown.spans.CodeSpan

internal class CodeInline(
    parsingExclusionRules: List<ParsingExclusionRule>
) : BasicStyle(parsingExclusionRules) {

    override val delimiter = '`'
    override val styleSyntax = "`"
    override val spanClass = CodeSpan::class.java
    /**
     * Captures a run of backticks, then content without backticks, then the same run again through
     * \1. This variant also rejects an opening run that follows a backslash, while regexString
     * below rejects only a preceding backtick.
     */
    override val wysiwygRegexString =
        "(?<![\\\\`])(`+)(?!`)([^`]+)(?<![\\\\`])(?<!`)\\1(?!`)"
    override val regexString = "(?<![`])(`+)(?!`)([^`]+)(?<![\\\\`])(?<!`)\\1(?!`)"

    override fun parseSyntax(text: Editable, fromWYSIWYG: Boolean): Boolean {
        var foundMarkdownSyntax = false
        val pattern = if (fromWYSIWYG) wysiwygRegexPattern else regexPattern
        val matcher = pattern.matcher(text)
        while (matcher.find()) {
            val startIndex = matcher.start()
            val endIndex = matcher.end()
            val length = matcher.group().length
            // Only single-backtick matches are styled. For "`a`" the first two characters hold one
            // backtick, while "``a``" counts two and is skipped. Every match is at least three
            // characters long, so startIndex + 2 stays in range.
            val leadingDelimiters = text.subSequence(startIndex, startIndex + 2).count { it == delimiter }
            if (length > 0 && leadingDelimiters == 1) {
                val shouldExclude = parsingExclusionRules.map {
                    it.ignoreStyleParsing(
                        text = text,
                        start = startIndex,
                        end = endIndex,
                        syntaxCharCount = styleSyntax.length,
                        openingSyntaxOnlyStyle = isOpeningSyntaxOnlyStyle
                    )
                }.any { it }
                if (shouldExclude) {
                    continue
                }
                // 1. Set style span
                setStyle(
                    text,
                    startIndex + leadingDelimiters,
                    endIndex - leadingDelimiters,
                )
                // 2. Set style syntax span
                text.setSyntaxStyle(
                    startIndex,
                    startIndex + leadingDelimiters
                )
                // The closing backticks get their own syntax span, matching the opening one.
                text.setSyntaxStyle(
                    endIndex - leadingDelimiters,
                    endIndex
                )
                foundMarkdownSyntax = true
            }
        }
        return foundMarkdownSyntax
    }

    override fun getStyleSpan(): Any = CodeSpan(configuration)
}
