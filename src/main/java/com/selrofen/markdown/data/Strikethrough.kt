/*
 * Strikethrough style whose parsing comes from BasicStyle; this class only supplies the tilde
 * syntax, the patterns and a platform StrikethroughSpan.
 */
package com.selrofen.markdown.data

import android.text.style.StrikethroughSpan

/**
 * Strikethrough markdown style.
 */
internal class Strikethrough(
    parsingExclusionRules: List<ParsingExclusionRule>
) : BasicStyle(parsingExclusionRules) {

    override val delimiter = '~'
    override val styleSyntax = "~~"
    override val spanClass: Class<*> = StrikethroughSpan::class.java
    /**
     * Matches text between double or single tildes with no tilde or line break inside; the WYSIWYG
     * form skips tildes escaped with a backslash.
     */
    override val wysiwygRegexString = "(?<!\\\\)(\\~\\~([^~\\r\\n]+)\\~\\~)|(?<!\\\\)(\\~([^~\\r\\n]+)(?<!\\\\)\\~)"
    override val regexString = "(\\~\\~([^~\\r\\n]+)\\~\\~)|(\\~([^~\\r\\n]+)\\~)"
    override fun getStyleSpan(): Any = StrikethroughSpan()
}
