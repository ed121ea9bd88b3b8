/*
 * Lets a style skip a regex match: the parseSyntax of each list and quote style asks every rule
 * and leaves the match unstyled if any returns true.
 */
package com.selrofen.markdown.data

import android.text.Editable

interface ParsingExclusionRule {

    fun ignoreStyleParsing(
        text: Editable,
        start: Int,
        end: Int,
        syntaxCharCount: Int,
        openingSyntaxOnlyStyle: Boolean
    ): Boolean
}
