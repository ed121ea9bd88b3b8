package com.selrofen.markdown.data

import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import com.selrofen.markdown.setSyntaxStyle
import com.selrofen.markdown.spans.CodeBlockSpan
import com.selrofen.markdown.util.getGivenSpansAt
import com.selrofen.markdown.util.getIndexParagraphStart

/**
 * Defines the expected behavior of a markdown style. New styles can be added via implementing one of these modules.
 *
 * @property configuration reference to configuration set by user, used for code syntax highlighting in this style.
 */
class CodeBlock(
        private val parsingExclusionRules: List<ParsingExclusionRule> = emptyList()
) : SelrofenStyle(), ParsingExclusionRule {

    companion object {
        private const val DEFAULT_EMPTY_LINE = false
        private const val KEY_EMPTY_LINE = "emptyLine"
    }

    override val isListStyle = false
    override val isOpeningSyntaxOnlyStyle = false
    override val delimiter = '`'
    override val styleSyntax = "```"
    override val spanClass = CodeBlockSpan::class.java
    override val wysiwygRegexString = "(?<!\\`)(?<!\\\\)\\`\\`\\`[\\s\\S]*?\\`\\`\\`"
    override val regexString = "(?<!\\`)\\`\\`\\`[\\s\\S]*?\\`\\`\\`"
    override val isParagraphStyle = true
    override val emptyStyleUnicode = "\u200D"
    public override val styleRemovalString = "\n$emptyStyleUnicode\n$emptyStyleUnicode\n"

    override fun parseSyntax(text: Editable, fromWYSIWYG: Boolean): Boolean {
        val pattern = if (fromWYSIWYG) wysiwygRegexPattern else regexPattern
        val m = pattern.matcher(text)
        var addedStyleSpan = false
        while (m.find()) {
            val start = m.start()
            val end = m.end()
            val matchLength = m.group().length
            // The first three characters are counted, and a match is styled only when all three
            // are backticks.
            val startSyntax = text.subSequence(start, start + 3)
            val startSyntaxLength = startSyntax.fold(0) { acc, c ->
                if (c == delimiter) {
                    acc + 1
                } else {
                    acc
                }
            }
            if (matchLength > 0 && startSyntaxLength == 3) {
                val exclusionRules = parsingExclusionRules
                        .map {
                            it.ignoreStyleParsing(
                                    text,
                                    start,
                                    end,
                                    styleSyntax.length,
                                    isOpeningSyntaxOnlyStyle
                            )
                        }
                if (!exclusionRules.any { it }) {
                    // Highlighting runs only when not parsing from WYSIWYG and a highlighter is
                    // set; it replaces the code text, so later offsets come from the highlighted
                    // length.
                    if (!fromWYSIWYG && configuration.codeSyntaxHighlighter != null) {
                        val code = configuration.codeSyntaxHighlighter!!.highlight(
                                text.subSequence(start + startSyntaxLength, end - startSyntaxLength).toString()
                        )
                        text.replace(start + startSyntaxLength, end - startSyntaxLength, code)
                        // For example start 0 and 5 highlighted characters give highlightEnd 0 + 3
                        // + 5 + 3 = 11.
                        val highlightEnd = start + startSyntaxLength + code.length + startSyntaxLength
                        setStyle(text, start + startSyntaxLength, highlightEnd - startSyntaxLength)
                        text.setSyntaxStyle(start, start + startSyntaxLength)
                        text.setSyntaxStyle(highlightEnd - startSyntaxLength, highlightEnd)
                    } else {
                        val paragraphStart = text.getIndexParagraphStart(start)
                        // When the fence does not begin a paragraph, the span starts at the
                        // paragraph start so the block covers the whole paragraph.
                        if (paragraphStart != start) {
                            setStyle(text, paragraphStart, end - startSyntaxLength)
                        } else {
                            setStyle(text, start + startSyntaxLength, end - startSyntaxLength)
                        }
                        text.setSyntaxStyle(start, start + startSyntaxLength)
                        text.setSyntaxStyle(end - startSyntaxLength, end)
                    }
                    addedStyleSpan = true
                }
            }
        }
        return addedStyleSpan
    }

    override fun convertMarkdownToText(text: SpannableStringBuilder) {
        // Empty-line markers are deleted first; i still advances after a deletion, so the
        // character that moved into i is not checked.
        var i = 0
        var length = text.length
        while (i < length) {
            if (text.get(i).toString() == emptyStyleUnicode) {
                text.delete(i, i + 1)
                length--
            }
            i++
        }
        val spans = text.getSpans(0, text.length, spanClass)
        if (spans.isNotEmpty()) {
            for (codeSpan in spans) {
                val start = text.getSpanStart(codeSpan)
                val end = text.getSpanEnd(codeSpan)
                // A newline is added before the closing fence only when the code does not already
                // end in one, keeping the fence on its own line.
                if (text[end - 1] != '\n') {
                    // Inserting at end before start keeps start valid for the opening fence.
                    text.insert(end, styleSyntax)
                    text.insert(end, "\n")
                } else {
                    text.insert(end, styleSyntax)
                }
                // A newline follows the opening fence only when the code does not already begin
                // with one; inserting at start twice puts the fence before the newline.
                if (text[start] != '\n') {
                    text.insert(start, "\n")
                    text.insert(start, styleSyntax)
                } else {
                    text.insert(start, styleSyntax)
                }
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
            val backwardExtendSpans = text.getSpans(start - 1, start, spanClass)
            if (!backwardExtendSpans.isNullOrEmpty()) {
                val span = backwardExtendSpans.first()
                val spanStart = text.getSpanStart(span)
                val spanEnd = text.getSpanEnd(span)
                if (spanEnd < end) {
                    text.removeSpan(span)
                    setStyle(text, spanStart, end)
                }
                return true
            }
        }
        // The forward check runs only if no backward span was found, since that path returns.
        if (start >= 0 && end < text.length) {
            // If start is 0 or greater, we want to check if style should be extended forwards
            val forwardExtendSpans = text.getSpans(end, end + 1, spanClass)
            if (!forwardExtendSpans.isNullOrEmpty()) {
                val span = forwardExtendSpans.first()
                val spanStart = text.getSpanStart(span)
                val spanEnd = text.getSpanEnd(span)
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
     * Applies a style. Called when user has provided the style pattern.
     *
     * @param text Editable to set style span on.
     * @param start Start index of new style span to be added.
     * @param end End index of new style span to be added.
     */
    override fun setStyle(text: Editable, start: Int, end: Int, styleArgs: Map<String, Any>) {
        // Only a Boolean true under KEY_EMPTY_LINE counts; a missing key or another type counts as
        // false.
        val isEmptyLine = styleArgs.containsKey(KEY_EMPTY_LINE) && styleArgs[KEY_EMPTY_LINE] as? Boolean ?: false
        if (isEmptyLine) {
            // For an empty line a zero-width joiner is inserted so the one-character span has text
            // to cover; end is not used then.
            text.insert(start, "$emptyStyleUnicode")
            text.setSpan(
                getStyleSpan(),
                start,
                start + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } else {
            text.setSpan(
                getStyleSpan(),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    override fun getStyleSpan(): Any = CodeBlockSpan(configuration)

    /**
     * Other styles use this rule to skip matches that overlap an existing code block.
     */
    override fun ignoreStyleParsing(text: Editable, start: Int, end: Int, syntaxCharCount: Int, openingSyntaxOnlyStyle: Boolean): Boolean {
        return text.getGivenSpansAt(MarkdownStyles.CODE_BLOCK, start = start, end = end).isNotEmpty()
    }
}
