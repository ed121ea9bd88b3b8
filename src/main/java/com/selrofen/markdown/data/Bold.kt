package com.selrofen.markdown.data

import com.selrofen.markdown.spans.StrongEmphasisSpan

/**
 * Defines the expected behaviour of a markdown style. New styles can be added via implementing one of these modules.
 */
class Bold(parsingExclusionRules: List<ParsingExclusionRule>) : BasicStyle(parsingExclusionRules) {

    override val delimiter = '*'
    override val styleSyntax = "**"
    override val spanClass = StrongEmphasisSpan::class.java
    /**
     * The lookbehinds skip backslash-escaped asterisks; the lookarounds stop a run of three or
     * more asterisks from matching.
     */
    override val wysiwygRegexString = "(?<!\\\\)\\*{1,2}(?!\\*)(.*?)(?<!\\*)(?<!\\\\)\\*{1,2}(?!\\*)"
    /**
     * Same as the WYSIWYG pattern but without the backslash escape checks.
     */
    override val regexString = "\\*{1,2}(?!\\*)(.*?)(?<!\\*)\\*{1,2}(?!\\*)"
    override fun getStyleSpan(): Any {
        return StrongEmphasisSpan()
    }
}
