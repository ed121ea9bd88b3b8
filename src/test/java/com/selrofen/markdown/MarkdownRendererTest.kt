/*
 * Checks that MarkdownRenderer.format turns Markdown into styled text: the markers are stripped
 * from the string and each styled run carries a span of the matching class from the spans package.
 * The covered helper reads back, for one span class, the sorted texts its spans cover. Each
 * assertion therefore compares plain strings and does not depend on the order in which getSpans
 * returns the spans.
 */
package com.selrofen.markdown

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import com.selrofen.markdown.spans.CodeSpan
import com.selrofen.markdown.spans.EmphasisSpan
import com.selrofen.markdown.spans.LinkSpan
import com.selrofen.markdown.spans.OrderedListSpan
import com.selrofen.markdown.spans.StrongEmphasisSpan
import com.selrofen.markdown.spans.UnorderedListSpan
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MarkdownRendererTest {

    /**
     * Eight constructor arguments, colours with a trailing null; the assertions read only span
     * classes, covered text and the link, never a colour.
     */
    private val renderer = MarkdownRenderer(
        MarkdownConfiguration(
            Color.BLACK, Color.WHITE, Color.TRANSPARENT, Color.BLACK, Color.BLUE, Color.GRAY, Color.TRANSPARENT, null
        )
    )

    private fun <T> Spanned.covered(type: Class<T>): List<String> =
        getSpans(0, length, type).map { subSequence(getSpanStart(it), getSpanEnd(it)).toString() }.sorted()

    @Test
    fun markdownBecomesSpansWithSyntaxRemoved() {
        val out = renderer.format(
            SpannableString("**bold** _it_ `code` [site](https://example.com)\n- one\n- two\n1. first")
        )
        // The list bullets and the number with its dot go with the inline markers, while the
        // newlines between items stay, so the whole result can be compared as one string.
        assertEquals("bold it code site\none\ntwo\nfirst", out.toString())
        assertEquals(listOf("bold"), out.covered(StrongEmphasisSpan::class.java))
        assertEquals(listOf("it"), out.covered(EmphasisSpan::class.java))
        assertEquals(listOf("code"), out.covered(CodeSpan::class.java))
        assertEquals(listOf("site"), out.covered(LinkSpan::class.java))
        // The link target lives only on the span; the text keeps just the label.
        assertEquals("https://example.com", out.getSpans(0, out.length, LinkSpan::class.java).single().link)
        assertEquals(listOf("one", "two"), out.covered(UnorderedListSpan::class.java))
        assertEquals(listOf("first"), out.covered(OrderedListSpan::class.java))
    }

    @Test
    fun escapedMarkersStayText() {
        // Escaped delimiters lose their backslashes and start no style.
        val out = renderer.format(SpannableString("\\*y\\* \\_z\\_"))
        assertEquals("*y* _z_", out.toString())
        assertEquals(emptyList<String>(), out.covered(StrongEmphasisSpan::class.java))
        assertEquals(emptyList<String>(), out.covered(EmphasisSpan::class.java))
    }
}
