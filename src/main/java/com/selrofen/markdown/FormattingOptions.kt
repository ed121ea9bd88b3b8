/*
 * Style flags that appendFormattedString checks to choose which spans it attaches.
 */
package com.selrofen.markdown

internal enum class FormattingOptions {
    Bold,
    Italic,
    Strikethrough,
    Code,
    Blockquote
}
