package com.selrofen.markdown.spans

/**
 * Marks a markdown delimiter that was escaped with a backslash, so style parsing skips it. It draws
 * nothing.
 */
class EscapeCharacterSpan
