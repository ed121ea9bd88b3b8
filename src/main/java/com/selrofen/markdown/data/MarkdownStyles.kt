/*
 * Holds one instance of each Markdown style, each built with its own parsing exclusion rules.
 * CODE_BLOCK only excludes escaped syntax, while every other style is also excluded inside code
 * blocks. Helpers look up a style by span class or pick out paragraph and list styles.
 */
package com.selrofen.markdown.data

enum class MarkdownStyles(val selrofenStyle: SelrofenStyle) {
    QUOTE(Quote(getIgnoreRules())),
    CODE_INLINE(CodeInline(getIgnoreRules())),
    BOLD(Bold(getIgnoreRules())),
    ITALIC(Italic(getIgnoreRules())),
    STRIKETHROUGH(Strikethrough(getIgnoreRules())),
    HEADER(Header(getIgnoreRules())),
    LINK(Link(getIgnoreRules())),
    UNORDERED_LIST(UnorderedList(getIgnoreRules())),
    ORDERED_LIST(OrderedList(getIgnoreRules())),
    CODE_BLOCK(CodeBlock(listOf(EscapeCharacterStyle())))
}

/**
 * Each call builds fresh rule instances, so no two styles share a list.
 */
private fun getIgnoreRules(): List<ParsingExclusionRule> =
    listOf(CodeBlock(listOf(EscapeCharacterStyle())), EscapeCharacterStyle())

/**
 * Returns the first entry, in declaration order, whose span class equals the receiver, or null if
 * none does.
 */
fun Class<out Any>.getStyleFromSpanClass(): MarkdownStyles? {
    MarkdownStyles.values().forEach {
        if (it.selrofenStyle.spanClass == this) {
            return it
        }
    }

    return null
}

fun getParagraphStyles() = MarkdownStyles.values().filter { it.selrofenStyle.isParagraphStyle }.toTypedArray()

fun getListStyles() = MarkdownStyles.values().filter { it.selrofenStyle.isListStyle }.toTypedArray()
