package com.selrofen.syntaxhighlighter

/**
 * Colors source code in a markdown code block. The result replaces the code text, so it must hold
 * the same characters, only with spans added.
 */
interface CodeSyntaxHighlighter {
    fun highlight(code: String): CharSequence
}
