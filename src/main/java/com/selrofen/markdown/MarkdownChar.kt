/*
 * Holds one piece of text with whether it is plain or markdown, which markdown marker it is, and
 * its originalIndex, which defaults to -1.
 */
package com.selrofen.markdown

internal class MarkdownChar() {
    var value = ""
    var formatting = FormattingOptions.Plain

    var markdownFormatting = MarkDownFormatting.None

    var originalIndex = -1

    internal enum class FormattingOptions {
        Plain,
        Markdown
    }

    internal enum class MarkDownFormatting {
        None,
        MarkdownSkip,
        BoldStart,
        BoldEnd,
        ItalicStart,
        ItalicEnd,
        StrikethroughStart,
        StrikethroughEnd,
        CodeStart,
        CodeEnd,
        BlockquoteStart,
        BlockquoteEnd
    }
}
