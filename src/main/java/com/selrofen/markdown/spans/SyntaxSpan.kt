package com.selrofen.markdown.spans

/**
 * Marks markdown syntax characters (delimiters such as "**" or "> ") in an editable text. It draws
 * nothing; removeSyntax finds these spans and deletes the text they cover.
 */
class SyntaxSpan
