/*
 * Appends a string to a SpannableStringBuilder and styles exactly the appended characters from a
 * list of FormattingOptions, plus any spans passed in. Code and Blockquote share one look:
 * monospace with the code block colors from MarkdownConfiguration. Bold, Italic and Strikethrough
 * each add their own span, so several can stack.
 */
package com.selrofen.markdown

import android.graphics.Typeface
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.style.BackgroundColorSpan
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan

internal fun SpannableStringBuilder.appendFormattedString(text: String, format: ArrayList<FormattingOptions>, config: MarkdownConfiguration, existingSpans: Array<CharacterStyle>?) : SpannableStringBuilder {
    this.append(text)
    if (text.isEmpty()) return this
    // Every span range is lastIndexOf(text) up to that index plus text.length. Because text was
    // just appended, its last occurrence is the appended copy, e.g. "ab" plus "cd" gives range
    // 2..4.
    if (format.contains(FormattingOptions.Code) || format.contains(FormattingOptions.Blockquote)) {
        val monoTypeFace = TypefaceSpan("monospace")
        // Empty text has already returned above, so every span here covers the appended
        // characters.
        this.setSpan(monoTypeFace, this.lastIndexOf(text), this.lastIndexOf(text) + text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        this.setSpan(BackgroundColorSpan(config.codeBlockBackgroundColor), this.lastIndexOf(text), this.lastIndexOf(text) + text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        this.setSpan(ForegroundColorSpan(config.codeBlockForegroundColor), this.lastIndexOf(text), this.lastIndexOf(text) + text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    if (format.contains(FormattingOptions.Bold)) {
        val boldSpan = StyleSpan(Typeface.BOLD)
        this.setSpan(boldSpan, this.lastIndexOf(text), this.lastIndexOf(text) + text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    if (format.contains(FormattingOptions.Italic)) {
        val italicSpan = StyleSpan(Typeface.ITALIC)
        this.setSpan(italicSpan, this.lastIndexOf(text), this.lastIndexOf(text) + text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    if (format.contains(FormattingOptions.Strikethrough)) {
        val strikethroughSpan = StrikethroughSpan()
        this.setSpan(strikethroughSpan, this.lastIndexOf(text), this.lastIndexOf(text) + text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    // The given span objects are attached as they are, over the same range and after the built-in
    // styles; a null or empty array adds nothing.
    existingSpans?.let {
        if (existingSpans.isNotEmpty()) {
            existingSpans.forEach { span ->
                this.setSpan(span, this.lastIndexOf(text), this.lastIndexOf(text) + text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    return this
}
