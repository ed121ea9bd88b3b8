/*
 * Editable helpers that find the paragraph bounds around an index and read the list level near the
 * cursor, using getGivenSpansAt to collect spans of each requested style's span class.
 */
package com.selrofen.markdown.util

import android.text.Editable
import com.selrofen.markdown.data.MarkdownStyles
import com.selrofen.markdown.data.getListStyles
import com.selrofen.markdown.spans.OrderedListSpan
import com.selrofen.markdown.spans.UnorderedListSpan

//Retrieve all spans of the given styles
internal fun Editable.getGivenSpansAt(
    vararg styles: MarkdownStyles,
    start: Int,
    end: Int
): MutableList<Any> {
    return mutableListOf<Any>().apply {
        styles.forEach { markdownStyle ->
            getSpans(start, end, markdownStyle.selrofenStyle.spanClass).forEach {
                add(it)
            }
        }
    }
}

internal fun Editable.getIndexParagraphStart(index: Int): Int {
    // Searches back from index - 1 for a newline; for "ab\ncd" with index 4 it finds 2 and returns
    // 3, and with no newline lastIndexOfAny gives -1, so the result is 0.
    return if (index > 0) this.lastIndexOfAny(charArrayOf('\n'), index - 1) + 1 else 0
}

internal fun Editable.getIndexParagraphEnd(index: Int): Int {
    val position = if (index < this.length) this.indexOfAny(charArrayOf('\n'), index) else -1
    return if (position == -1) this.length else position
}

internal fun Editable.getPreviousLineListLevelIfPossible(selectionStart: Int): Int? {
    if (selectionStart > 1) {
        // Checks the two characters before selectionStart for list spans and returns the first
        // span's level, whether ordered or unordered; returns null when there is no span or
        // selectionStart is below 2.
        getGivenSpansAt(
            *getListStyles(),
            start = selectionStart - 2,
            end = selectionStart
        ).let { listKinds ->
            if (listKinds.isNotEmpty()) {
                with(listKinds[0]) {
                    return if (javaClass == MarkdownStyles.ORDERED_LIST.selrofenStyle.spanClass) {
                        (this as OrderedListSpan).level
                    } else {
                        (this as UnorderedListSpan).level
                    }
                }
            }
        }
    }
    return null
}
