/*
 * Sets up italic text as a BasicStyle using underscores and EmphasisSpan.
 */
package com.selrofen.markdown.data

import com.selrofen.markdown.spans.EmphasisSpan

internal class Italic(
    parsingExclusionRules: List<ParsingExclusionRule>
) : BasicStyle(parsingExclusionRules) {

    override val delimiter = '_'
    override val styleSyntax = "_"
    override val spanClass = EmphasisSpan::class.java
    /**
     * Matches _text_ on one line or __text__ between word boundaries. This variant also rejects
     * delimiters preceded by a backslash.
     */
    override val wysiwygRegexString = "(?<!\\\\)\\b(?:_([^_\\r\\n]+)(?<!\\\\)_|__(.*?)__)\\b"
    override val regexString = "\\b(?:_([^_\\r\\n]+)_|__(.*?)__)\\b"

    override fun getStyleSpan(): Any = EmphasisSpan()
}
