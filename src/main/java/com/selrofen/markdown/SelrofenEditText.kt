package com.selrofen.markdown

import android.text.Editable
import android.text.Spanned
import com.selrofen.markdown.spans.SyntaxSpan

fun Editable.setSyntaxStyle(start: Int, end: Int) {
    this.setSpan(SyntaxSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
}

fun Editable.removeSyntax(): Boolean {
    var spansRemoved = false
    // Works on a copy because each delete changes the buffer and shifts the remaining spans.
    this.getSpans(0, this.length, SyntaxSpan::class.java)?.toList()?.forEach {
        val start = this.getSpanStart(it)
        val end = this.getSpanEnd(it)
        this.removeSpan(it)
        // Deletes only non-empty ranges inside the current text, since an earlier deletion may
        // have shrunk or moved this one.
        if (start < end && start > -1 && end <= this.length) {
            this.delete(start, end)
            spansRemoved = true
        }
    }
    return spansRemoved
}
