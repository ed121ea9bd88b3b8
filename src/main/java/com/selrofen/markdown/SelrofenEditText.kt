/*
 * Turns a mentions-capable EditText into a markdown composer whose toolbar state lives in
 * markdownStylesState, one Boolean per MarkdownStyles value. Buttons call triggerStyle, which
 * records the state and styles the selection or the paragraph at the cursor. onSelectionChanged
 * rebuilds the state from spans near the cursor. The TextWatcher from setTextWatcher applies
 * active styles to typed text; beforeTextChanged and onTextChanged set flags that afterTextChanged
 * consumes. ParagraphStyle, LinkFormatter and NestedListsFormatter edit the shared Editable, and
 * ParagraphStyle detaches the watcher around its own edits. Each state change pushes the live map
 * to StyleChangedListener.
 */
package com.selrofen.markdown

import android.content.Context
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.StrikethroughSpan
import android.util.AttributeSet
import com.linkedin.android.spyglass.ui.MentionsEditText
import com.selrofen.markdown.data.EscapeCharacterStyle
import com.selrofen.markdown.data.MarkdownStyles
import com.selrofen.markdown.data.getStyleFromSpanClass
import com.selrofen.markdown.spans.CodeSpan
import com.selrofen.markdown.spans.EmphasisSpan
import com.selrofen.markdown.spans.HeaderSpan
import com.selrofen.markdown.spans.LinkSpan
import com.selrofen.markdown.spans.OrderedListSpan
import com.selrofen.markdown.spans.StrongEmphasisSpan
import com.selrofen.markdown.spans.SyntaxSpan
import com.selrofen.markdown.spans.UnorderedListSpan
import com.selrofen.markdown.util.getGivenSpansAt
import com.selrofen.markdown.util.getIndexParagraphEnd
import com.selrofen.markdown.util.getIndexParagraphStart
import com.selrofen.markdown.util.getPreviousLineListLevelIfPossible
import timber.log.Timber

/**
 * Typed text is not styled until setTextWatcher(true) has attached the watcher; triggerStyle and
 * onSelectionChanged edit text and state without it.
 */
open class SelrofenEditText : MentionsEditText {

    /**
     * Set only by setTextWatcher. ParagraphStyle helpers remove and re-add this watcher around
     * their own edits so those edits are not handled as typing; while it is null those calls do
     * nothing.
     */
    private var textWatcher: TextWatcher? = null

    // Flags set by the text watcher and processed after the text has changed
    private var newlineEntered = false
    /**
     * Set in beforeTextChanged when the deleted part contains a line break; afterTextChanged
     * clears it and rebuilds the paragraph styles of the merged paragraph.
     */
    private var newlineRemoved = false
    /**
     * Set when the deleted text is exactly the code block emptyStyleUnicode; afterTextChanged then
     * also deletes the character just before the cursor.
     */
    private var codeBlockEmptyLineCharRemoved = false
    /**
     * Same rule as codeBlockEmptyLineCharRemoved, for the quote's emptyStyleUnicode.
     */
    private var quoteEmptyLineCharRemoved = false
    /**
     * Set when an ordered list emptyStyleUnicode is deleted. It is also set when, with ordered
     * list active, a deletion is as long as the paragraph at the cursor. afterTextChanged then
     * renumbers the items that follow.
     */
    private var orderedListItemChanged = false

    /**
     * Every MarkdownStyles value starts as false and no key is ever removed, so a lookup compared
     * with == true only tells active from inactive. The listener receives this map object itself,
     * not a copy, so it reflects later changes too.
     */
    private val markdownStylesState: MutableMap<MarkdownStyles, Boolean> = MarkdownStyles.values()
        .associateWith { false }
        .toMutableMap()

    /**
     * All MarkdownStyles values in declaration order. The watcher's formatting and parsing loops
     * and convertMarkdownToText run in this order.
     */
    private val supportedMarkdownStyles: Array<MarkdownStyles> = MarkdownStyles.values()
    /**
     * Paragraph-level styles are used to derive paragraph states and to strip paragraph spans when
     * paragraphs merge; listStyles feeds the nested list lookups.
     */
    private val paragraphStyles = com.selrofen.markdown.data.getParagraphStyles()
    private val listStyles = com.selrofen.markdown.data.getListStyles()

    /**
     * Both helpers are inner classes that read and edit this view's own text, selection and state
     * map.
     */
    private val linkFormatter = LinkFormatter()
    private val nestedListsFormatter = NestedListsFormatter()

    private var styleChangeListener: StyleChangedListener? = null

    /**
     * The host registers this through setStyleChangedListener. triggerLinkStyle calls
     * showLinkEditor with a prefilled title and url, and formatLink applies the resulting title
     * and url.
     */
    interface StyleChangedListener {
        fun onStyleChanged(stylesStates: Map<MarkdownStyles, Boolean>)

        fun showLinkEditor(
            title: String? = null,
            url: String? = null,
            applyLink: Boolean
        )
    }

    /**
     * Passes null attributes to the parent; the two-argument form passes editTextStyle as the
     * default style attribute.
     */
    constructor(context: Context) : super(context, null) {}

    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs,
        android.R.attr.editTextStyle
    ) {
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
    }

    /**
     * Triggers a style. Can be applied to selection or decide if the style should be continued
     * after the cursor.
     *
     * @param style a supported markdown style
     * @param applyStyle whether to apply the style or not. false means the text selected already
     * has the style applied so it should be removed.
     */
    fun triggerStyle(style: MarkdownStyles, applyStyle: Boolean) {
        Timber.i("Applying $style with applyStyle is $applyStyle")

        // LINK never changes markdownStylesState here; its state is set by
        // LinkFormatter.formatLink once a link is applied or removed.
        if (style != MarkdownStyles.LINK) {
            // Check if opposite list style is triggered and remove it automatically.
            if (applyStyle && style.selrofenStyle.isListStyle) {
                // The recursive call first turns the other list kind off, with its own state
                // update, listener call and text edit. For example, applying UNORDERED_LIST while
                // ORDERED_LIST is on removes the ordered spans before the unordered ones are
                // added.
                when (style) {
                    MarkdownStyles.UNORDERED_LIST -> {
                        if (markdownStylesState[MarkdownStyles.ORDERED_LIST] == true) {
                            triggerStyle(MarkdownStyles.ORDERED_LIST, false)
                        }
                    }
                    MarkdownStyles.ORDERED_LIST -> {
                        if (markdownStylesState[MarkdownStyles.UNORDERED_LIST] == true) {
                            triggerStyle(MarkdownStyles.UNORDERED_LIST, false)
                        }
                    }
                    else -> {}
                }
            }

            // The state is stored even when no text changes below. With a bare cursor, an inline
            // style therefore only takes effect on the next typed characters, through
            // onTextChanged.
            markdownStylesState[style] = applyStyle
            styleChangeListener?.onStyleChanged(markdownStylesState)
        }

        // While code block is on, every other state is cleared and pushed. Any style other than
        // CODE_BLOCK, LINK included, stops here without touching the text.
        if (markdownStylesState[MarkdownStyles.CODE_BLOCK] == true) {
            resetStyleButtonsExceptGivenStyle(MarkdownStyles.CODE_BLOCK)
            // Do not apply any other styles to the text when the code block style is triggered
            if (style != MarkdownStyles.CODE_BLOCK) {
                return
            }
        }

        when {
            style == MarkdownStyles.LINK -> {
                triggerLinkStyle(applyStyle)
            }
            // Both ends must be set. A non-empty range goes to processSelectedText, and a bare
            // cursor goes to processTextAtCursor.
            selectionStart > -1 && selectionEnd > -1 -> {
                if (selectionEnd - selectionStart >= 1)
                    processSelectedText(style, applyStyle)
                else {
                    processTextAtCursor(style, applyStyle)
                }
            }
        }
    }

    /**
     * At a bare cursor only paragraph styles change the text; inline styles stay a pending state
     * for onTextChanged.
     */
    private fun processTextAtCursor(style: MarkdownStyles, applyStyle: Boolean) {
        // Apply/remove style to/from entire paragraph
        if (style.selrofenStyle.isParagraphStyle) {
            val paragraphStart = text.getIndexParagraphStart(selectionStart)
            val paragraphEnd = text.getIndexParagraphEnd(selectionEnd)
            // An empty paragraph has nothing to span, so applying inserts the style's empty line
            // character to carry the span; removing from an empty paragraph does nothing.
            if (paragraphStart == paragraphEnd) {
                if (applyStyle)
                    ParagraphStyle().insertEmptyLineChar(style)
            } else {
                if (applyStyle) {
                    formatText(style, paragraphStart, paragraphEnd)
                } else {
                    removeGivenStylesInRange(arrayOf(style), paragraphStart, paragraphEnd)
                }
                // Renumbering runs after both applying and removing, starting past the end of this
                // paragraph.
                if (style == MarkdownStyles.ORDERED_LIST) {
                    // Update the numbers of the ordered list items that follow
                    ParagraphStyle().processOrderedListItemChanged(
                        selectionStart,
                        paragraphEnd
                    )
                }
            }
        }
    }

    /**
     * Repeats the caller's selection checks. It then styles the selected range or, for paragraph
     * styles, that range widened with getIndexParagraphStart and getIndexParagraphEnd.
     */
    private fun processSelectedText(
        style: MarkdownStyles,
        applyStyle: Boolean
    ) {
        if (selectionStart != -1 && selectionEnd != -1) {
            if (selectionEnd - selectionStart >= 1) {
                text?.let { editableText ->
                    var selectionStart = this.selectionStart
                    // Local copies shadow the view properties, so widening does not move the real
                    // selection.
                    var selectionEnd = this.selectionEnd
                    // Apply/remove style to/from entire paragraph
                    if (style.selrofenStyle.isParagraphStyle) {
                        selectionStart = editableText.getIndexParagraphStart(selectionStart)
                        selectionEnd = editableText.getIndexParagraphEnd(selectionEnd)
                    }

                    // Spans of the style's class overlapping the range decide the path. Exactly
                    // one goes to processSingleSpanText, which does not use applyStyle; several go
                    // to processMultiSpanText; with none the range is simply formatted.
                    val spans = editableText
                        .getSpans(selectionStart, selectionEnd, style.selrofenStyle.spanClass)
                    if (spans.isNotEmpty()) {
                        if (spans.size == 1)
                            processSingleSpanText(
                                selectionStart,
                                selectionEnd, spans[0], style
                            )
                        else
                            processMultiSpanText(
                                selectionStart,
                                selectionEnd, spans, style, applyStyle
                            )
                    } else
                        formatText(style, selectionStart, selectionEnd)
                }

            }
        }
    }

    /**
     * Toggles one existing span against the range: the span is removed, then only the part that
     * should stay styled is formatted again. Examples with span 0..10: selection 0..10 removes the
     * style, 4..10 keeps 0..4, 3..6 keeps 0..3 and 6..10, and 2..15 grows it to 0..15.
     */
    private fun processSingleSpanText(
        selectionStart: Int,
        selectionEnd: Int,
        span: Any,
        style: MarkdownStyles
    ) {
        text?.let { editableText ->
            val spanStart = editableText.getSpanStart(span)
            // removeSpans below renumbers ordered lists from the view's own selection, not from
            // the possibly widened range passed in.
            val spanEnd = editableText.getSpanEnd(span)

            // Remove existing span
            removeSpans(arrayOf(span))

            when {
                // The span lies within the range. Equal bounds switch the style off; otherwise the
                // style grows to the whole range, e.g. span 2..5 in selection 0..8 becomes 0..8.
                selectionStart <= spanStart && spanEnd <= selectionEnd ->
                    // span inside or equal with selection
                    if (selectionStart != spanStart || spanEnd != selectionEnd) {
                        formatText(style, selectionStart, selectionEnd)
                    }
                // The range starts inside the span and reaches its end or beyond. Going beyond
                // merges into spanStart..selectionEnd; ending exactly at the span end trims it
                // back to spanStart..selectionStart.
                selectionStart > spanStart && (spanEnd <= selectionEnd) ->
                    // selection start is after span start and span end <= selection end
                    if (spanEnd < selectionEnd) {
                        formatText(style, spanStart, selectionEnd)
                    } else if (selectionStart > 0) {
                        formatText(style, spanStart, selectionStart)
                    } else {
                        Timber.e("ERROR: Selection start is ($selectionStart) and style start < selection start")
                    }
                // Here spanEnd lies past selectionEnd. A range starting before the span merges
                // into selectionStart..spanEnd; one starting together with it trims the span to
                // selectionEnd..spanEnd.
                selectionStart <= spanStart -> // span start is bigger or equal to the selection start
                    if (selectionStart < spanStart) { // left overlap
                        formatText(style, selectionStart, spanEnd)
                    } else {
                        formatText(style, selectionEnd, spanEnd)
                    }
                else -> { // right OR middle overlap
                    // The range lies strictly inside the span, so the span is split into
                    // spanStart..selectionStart and selectionEnd..spanEnd.
                    if (selectionStart > 0) {
                        formatText(style, spanStart, selectionStart)
                    } else {
                        Timber.e("ERROR: Selection start is ($selectionStart) and style start < selection start")
                    }
                    formatText(style, selectionEnd, spanEnd)
                }
            }
        }
    }

    /**
     * Applies the same toggle to several spans. The start of spans.first() and the end of
     * spans.last() form the styled extent, and removeSpan mirrors !applyStyle. With spans 0..3 and
     * 7..12 and range 2..9, applying gives one span 0..12; removing keeps 0..2 and 9..12.
     */
    private fun processMultiSpanText(
        selectionStart: Int,
        selectionEnd: Int,
        spans: Array<out Any>,
        style: MarkdownStyles,
        applyStyle: Boolean
    ) {
        text?.let { editableText ->
            if (spans.isEmpty())
                return

            // A single span is handed back so the one-span rules apply.
            if (spans.size == 1) {
                processSingleSpanText(
                    selectionStart,
                    selectionEnd, spans[0], style
                )
                return
            }

            val firstSpanStart = editableText.getSpanStart(spans.first())
            val secondSpanEnd = editableText.getSpanEnd(spans.last())
            val removeSpan = !applyStyle

            // Remove existing spans
            removeSpans(spans)

            when {
                // All spans lie inside the range: applying leaves one span over the whole range,
                // and removing leaves none.
                selectionStart <= firstSpanStart && (secondSpanEnd <= selectionEnd) ->
                    if (!removeSpan) {
                        formatText(style, selectionStart, selectionEnd)
                    }
                // The range starts inside the first span and covers the last. Removing keeps
                // firstSpanStart..selectionStart; applying extends to
                // firstSpanStart..selectionEnd.
                selectionStart > firstSpanStart && (secondSpanEnd <= selectionEnd) -> {
                    // selection start is after first span start and second span end <= selection end
                    if (selectionStart > 0) {
                        if (removeSpan) {
                            formatText(style, firstSpanStart, selectionStart)
                        } else {
                            formatText(style, firstSpanStart, selectionEnd)
                        }
                    } else {
                        Timber.e("ERROR: Selection start is ($selectionStart) and style start < selection start")
                    }
                }
                // The range starts at or before the first span and ends inside the last. Removing
                // keeps selectionEnd..secondSpanEnd; applying covers
                // selectionStart..secondSpanEnd.
                selectionStart <= firstSpanStart -> // first span start is bigger or equal to the selection start
                    if (removeSpan) {
                        formatText(style, selectionEnd, secondSpanEnd)
                    } else {
                        formatText(style, selectionStart, secondSpanEnd)
                    }
                else -> { // right OR middle overlap
                    // The range lies strictly inside the extent. Removing keeps both outer pieces;
                    // applying merges everything into firstSpanStart..secondSpanEnd.
                    if (removeSpan) { // different format for span removal
                        if (selectionStart > 0) {
                            formatText(style, firstSpanStart, selectionStart)
                        } else {
                            Timber.e("ERROR: Selection start is ($selectionStart) and style start < selection start")
                        }
                        formatText(style, selectionEnd, secondSpanEnd)
                    } else {
                        if (selectionStart > 0) {
                            formatText(style, firstSpanStart, secondSpanEnd)
                        } else {
                            Timber.e("ERROR: Selection start is ($selectionStart) and style start < selection start")
                        }
                    }
                }
            }
        }
    }

    /**
     * True only when every index of the range lies inside some span. spans.first() must start at
     * or before the range and spans.last() end at or after it; then all covered indexes are
     * collected and each range index is looked up. With isParagraphStyle an uncovered line break
     * is tolerated: spans 0..4 and 5..9 over range 0..9, with a break at 4, pass as paragraph
     * style but fail otherwise. Empty spans or missing text give false.
     */
    private fun isTextCompletelyStyled(
        spans: List<Any>,
        selectionStart: Int,
        selectionEnd: Int,
        isParagraphStyle: Boolean = false
    ): Boolean {
        if (spans.isNotEmpty()) {
            text?.let { spannable ->
                val firstSpanStart = spannable.getSpanStart(spans.first())
                val secondSpanEnd = spannable.getSpanEnd(spans.last())
                if (selectionStart >= firstSpanStart && secondSpanEnd >= selectionEnd) {
                    val listInclusiveIndices: MutableList<Int> = mutableListOf()
                    for (span in spans) {
                        val start = spannable.getSpanStart(span)
                        val end = spannable.getSpanEnd(span)
                        listInclusiveIndices.addAll(start until end)
                    }
                    for (i in selectionStart until selectionEnd) {
                        if (!(listInclusiveIndices.contains(i))) {
                            if (isParagraphStyle) {
                                if (!spannable.subSequence(i, i + 1).contentEquals("\n"))
                                    return false
                            } else
                                return false
                        }
                    }
                    return true
                }
            }
        }
        return false
    }

    /**
     * Prefers letting the style's own extendStyle grow an existing span. A new span is set only
     * when that returns false or when the text is null.
     */
    private fun formatText(
        style: MarkdownStyles,
        start: Int,
        end: Int
    ) {
        val styleExtended = extendStyle(style, start, end)
        if (!styleExtended)
            setStyle(style, start, end)
    }

    private fun extendStyle(
        style: MarkdownStyles,
        start: Int,
        end: Int
    ): Boolean {
        return text?.let { style.selrofenStyle.extendStyle(it, start, end) }
            ?: false
    }

    /**
     * Sets the style's span through selrofenStyle.setStyle, passing optional styleArgs such as
     * url, listNumber or listLevel.
     */
    private fun setStyle(
        style: MarkdownStyles,
        start: Int,
        end: Int,
        styleArgs: Map<String, Any> = emptyMap()
    ) {
        text?.let { editableText ->
            if (style == MarkdownStyles.CODE_BLOCK) {
                // A code block first strips every supported style from the range. The returned
                // count of deleted empty line characters has shortened the text, so end moves back
                // by that count before both ends widen to paragraph bounds. For example, range
                // 10..20 with one deleted character is set over the paragraphs at 10 and 19.
                val indexesModifier = removeGivenStylesInRange(start = start, end = end)
                if (indexesModifier != 0) {
                    style.selrofenStyle
                        .setStyle(
                            editableText,
                            editableText.getIndexParagraphStart(start),
                            editableText.getIndexParagraphEnd(end - indexesModifier),
                            styleArgs
                        )
                } else {
                    style.selrofenStyle.setStyle(editableText, start, end, styleArgs)
                }
            } else {
                style.selrofenStyle.setStyle(editableText, start, end, styleArgs)
            }
        }
    }

    /**
     * The three callbacks share the flag fields. beforeTextChanged classifies deletions,
     * onTextChanged styles inserted text, and afterTextChanged acts on the flags and clears them.
     */
    private fun createTextWatcher(): TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // count > after means characters were removed, and the removed part is s[start+after,
            // start+count). For example, backspace at index 5 gives start 5, count 1, after 0, so
            // s[5,6) is inspected. The checks run in order, so a deletion containing a line break
            // only sets newlineRemoved.
            if (count > after) {
                val removedString: CharSequence = s?.subSequence(start + after, start + count) ?: ""
                if (removedString.contains("\n")) {
                    newlineRemoved = true
                } else if (removedString.contentEquals(MarkdownStyles.CODE_BLOCK.selrofenStyle.emptyStyleUnicode)) {
                    codeBlockEmptyLineCharRemoved = true
                } else if (removedString.contentEquals(MarkdownStyles.QUOTE.selrofenStyle.emptyStyleUnicode)) {
                    quoteEmptyLineCharRemoved = true
                } else if (removedString.contentEquals(MarkdownStyles.ORDERED_LIST.selrofenStyle.emptyStyleUnicode)) {
                    orderedListItemChanged = true
                } else {
                    // trigger ordered list changed when a paragraph with numbered list style is removed
                    if (markdownStylesState[MarkdownStyles.ORDERED_LIST] == true) {
                        // Uses the view's text and selection, not s. When the deleted length
                        // equals the length of the paragraph at the cursor, e.g. 6 characters from
                        // a 6-character paragraph, the deletion counts as removing an ordered list
                        // item.
                        val paragraphStartIndex = text.getIndexParagraphStart(selectionStart)
                        val paragraphEndIndex = text.getIndexParagraphEnd(selectionEnd)
                        if (paragraphEndIndex - paragraphStartIndex == (count - after)) {
                            orderedListItemChanged = true
                        }
                    }
                }
            }
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // before < count means a net insertion. Only the tail past the replaced length is
            // styled, from start + before to start + count. Typing one character at 4 styles 4..5;
            // replacing one character with three at 4 styles 5..7.
            if (before < count) {
                val changeStartIndex: Int = before + start
                val changeEndIndex: Int = start + count
                for (style in supportedMarkdownStyles) {
                    if (markdownStylesState[style] == true) {
                        when {
                            // A typed line break ends a header: the state turns off and the break
                            // itself stays unstyled.
                            style == MarkdownStyles.HEADER -> {
                                val changedSequence: CharSequence =
                                    s?.subSequence(changeStartIndex, changeEndIndex) ?: ""
                                if (changedSequence.contentEquals("\n"))
                                    markdownStylesState[style] = false
                                else
                                    formatText(style, changeStartIndex, changeEndIndex)
                            }
                            // For other paragraph styles a typed line break only raises
                            // newlineEntered for afterTextChanged. A code block is reformatted
                            // over the whole paragraph around the change; other paragraph styles
                            // format only inserted text that is not a line break.
                            style.selrofenStyle.isParagraphStyle -> {
                                val changedSequence: CharSequence =
                                    s?.subSequence(changeStartIndex, changeEndIndex) ?: ""
                                if (changedSequence.contentEquals("\n"))
                                    newlineEntered = true
                                if (style == MarkdownStyles.CODE_BLOCK) {
                                    formatText(
                                        style,
                                        text.getIndexParagraphStart(changeStartIndex),
                                        text.getIndexParagraphEnd(changeEndIndex)
                                    )
                                } else if (!changedSequence.contentEquals("\n")) {
                                    formatText(style, changeStartIndex, changeEndIndex)
                                }
                            }
                            else -> {
                                // Inline styles cover exactly the inserted text.
                                formatText(style, changeStartIndex, changeEndIndex)
                            }
                        }
                    }
                }
                // Outside a code block, every style's parseSyntax runs over the whole text, code
                // block first. A HEADER match switches the header state on, and other results are
                // ignored. Inside a code block no markdown is parsed.
                if (s != null) {
                    text?.let { editableText ->
                        if (markdownStylesState[MarkdownStyles.CODE_BLOCK] != true) {
                            MarkdownStyles.CODE_BLOCK.selrofenStyle.parseSyntax(editableText, true)
                            for (style in supportedMarkdownStyles) {
                                if (style != MarkdownStyles.CODE_BLOCK && style.selrofenStyle.parseSyntax(
                                        editableText, true)
                                ) {
                                    when (style) {
                                        MarkdownStyles.HEADER -> markdownStylesState[style] = true
                                        else -> {}
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The steps run in a fixed order: syntax removal, newline handling, one of the
        // empty-character flags, then merged-paragraph handling. Each flag is cleared before its
        // action runs.
        override fun afterTextChanged(s: Editable?) {
            s?.let { editableText ->
                if (editableText.removeSyntax()) {
                    if (markdownStylesState[MarkdownStyles.CODE_BLOCK] == true)
                        ParagraphStyle().insertNewlineChar()
                    resetStyleButtonsAfterSyntaxRemoved()
                }

                if (newlineEntered) {
                    newlineEntered = false

                    // The style carried into the new line. CODE_BLOCK is the default; when active,
                    // QUOTE, UNORDERED_LIST and ORDERED_LIST override it, and the first of them in
                    // that order wins.
                    var addedParagraphStyle = MarkdownStyles.CODE_BLOCK
                    when {
                        markdownStylesState[MarkdownStyles.QUOTE] == true ->
                            addedParagraphStyle = MarkdownStyles.QUOTE
                        markdownStylesState[MarkdownStyles.UNORDERED_LIST] == true ->
                            addedParagraphStyle = MarkdownStyles.UNORDERED_LIST
                        markdownStylesState[MarkdownStyles.ORDERED_LIST] == true ->
                            addedParagraphStyle = MarkdownStyles.ORDERED_LIST
                    }

                    // Check if paragraph style symbols are repeated
                    val indexStylePrefix =
                        selectionStart - addedParagraphStyle.selrofenStyle.styleRemovalString.length
                    // indexStylePrefix is the cursor minus the styleRemovalString length; a
                    // two-character string with cursor 10 compares text[8,10). A match ends the
                    // style on this line. No match, or a negative index, inserts the empty line
                    // character so the new paragraph carries the style.
                    if (indexStylePrefix > -1) {
                        val endEditableRemoval =
                            editableText.subSequence(indexStylePrefix, selectionStart)
                        if (endEditableRemoval
                                .contentEquals(addedParagraphStyle.selrofenStyle.styleRemovalString))
                        {
                            // First trigger outdent for list styles that support nested lists.
                            val outdentedNestedList = if (addedParagraphStyle.selrofenStyle.isListStyle)
                                // For lists an outdent is tried first, at indexStylePrefix + 1.
                                // When it succeeds only the one character before the cursor is
                                // deleted, and the style stays on.
                                this@SelrofenEditText.triggerNestedListOutdent(indexStylePrefix + 1)
                                    else false

                            // Remove the repeated style characters; a new line is inserted
                            // back if the style is not a list style
                            val removeNewline = !addedParagraphStyle.selrofenStyle.isListStyle
                            // Without an outdent, the repeated characters are deleted and a line
                            // break is put back for non-list styles; the style's state is cleared
                            // and pushed.
                            if (!outdentedNestedList) {
                                ParagraphStyle().deleteCharsInRange(
                                    indexStylePrefix,
                                    selectionStart,
                                    removeNewline)

                                markdownStylesState[addedParagraphStyle] = false
                                styleChangeListener?.onStyleChanged(markdownStylesState)
                            } else {
                                // Remove the empty character after the list style if outdent is performed
                                ParagraphStyle().deleteCharsInRange(
                                    selectionStart - 1,
                                    selectionStart,
                                    removeNewline)
                            }

                            // Items after the cursor are renumbered whether or not an outdent
                            // happened.
                            if (addedParagraphStyle == MarkdownStyles.ORDERED_LIST) {
                                ParagraphStyle().processOrderedListItemChanged(
                                    selectionStart,
                                    selectionEnd)
                            }
                        } else {
                            ParagraphStyle().insertEmptyLineChar(addedParagraphStyle)
                        }
                    } else {
                        ParagraphStyle().insertEmptyLineChar(addedParagraphStyle)
                    }
                }

                // Remove empty char automatically added when the code block style was used at the
                // selection
                if (codeBlockEmptyLineCharRemoved) {
                    // The else-if chain handles at most one of these three flags per change; any
                    // other set flag stays set until a later change reaches it.
                    codeBlockEmptyLineCharRemoved = false

                    // The extra deletion of the character before the cursor is skipped when the
                    // cursor is at 0.
                    if (selectionStart > 0)
                        ParagraphStyle().deleteCharsInRange(
                            selectionStart - 1,
                            selectionStart
                        )

                } else if (quoteEmptyLineCharRemoved) {
                    quoteEmptyLineCharRemoved = false

                    // The quote case does the same single-character deletion as the code block
                    // case.
                    if (selectionStart > 0)
                        ParagraphStyle().deleteCharsInRange(
                            selectionStart - 1,
                            selectionStart
                        )

                } else if (orderedListItemChanged) {
                    // Renumbers the ordered items from the cursor onward.
                    orderedListItemChanged = false

                    ParagraphStyle().processOrderedListItemChanged(
                        selectionStart,
                        selectionEnd
                    )
                }

                if (newlineRemoved) {
                    // Two paragraphs were merged; processStylesWhenParagraphChanged rebuilds
                    // paragraph styles around the cursor.
                    newlineRemoved = false

                    ParagraphStyle().processStylesWhenParagraphChanged(
                        selectionStart,
                        selectionEnd
                    )
                }
            }
        }
    }

    /**
     * Every selection change first clears all states and pushes them. For a valid cursor or range
     * it then rebuilds them from spans and pushes again.
     */
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)

        resetStyleButtons()

        // The cursor case. Paragraph states come from the paragraph around the cursor. Inline
        // states come from the character before the cursor, so typing continues the style of the
        // preceding text. Inline states are only overwritten when some span is found there.
        if (selStart == selEnd && selStart > -1) {
            paragraphStyles?.let { ParagraphStyle().processParagraphStylesStates(it, selStart, selEnd) }
            val isCodeBlockStyled = markdownStylesState?.get(MarkdownStyles.CODE_BLOCK) == true
            if (selStart > 0 && !isCodeBlockStyled) {
                val spansAtSelection =
                    text
                        .getGivenSpansAt(*supportedMarkdownStyles, start = selStart - 1, end = selStart)
                if (spansAtSelection.isNotEmpty()) {
                    // distinctBy keeps one span per class, and each inline state becomes whether
                    // that class is present.
                    val uniqueSpans = spansAtSelection.distinctBy { it.javaClass }
                    markdownStylesState[MarkdownStyles.BOLD] =
                        uniqueSpans.any { it.javaClass == StrongEmphasisSpan::class.java }
                    markdownStylesState[MarkdownStyles.ITALIC] =
                        uniqueSpans.any { it.javaClass == EmphasisSpan::class.java }
                    markdownStylesState[MarkdownStyles.STRIKETHROUGH] =
                        uniqueSpans.any { it.javaClass == StrikethroughSpan::class.java }
                    markdownStylesState[MarkdownStyles.CODE_INLINE] =
                        uniqueSpans.any { it.javaClass == CodeSpan::class.java }
                    markdownStylesState[MarkdownStyles.HEADER] =
                        uniqueSpans.any { it.javaClass == HeaderSpan::class.java }
                    markdownStylesState[MarkdownStyles.LINK] =
                        uniqueSpans.any { it.javaClass == LinkSpan::class.java }
                }
                // A link stays active only if a LinkSpan also covers the character after the
                // cursor. Example: link 5..9 with the cursor at 9; the character at 8 is linked
                // but 9..10 is not, so LINK turns off and typing does not extend the link.
                if (markdownStylesState[MarkdownStyles.LINK] == true) {
                    markdownStylesState[MarkdownStyles.LINK] =
                        selStart < text.length
                                && (text.getSpans(
                            selStart,
                            selStart + 1,
                            MarkdownStyles.LINK.selrofenStyle.spanClass
                        ).isNotEmpty())
                }
            }
            // Check if heading should be displayed
            val currentLine = currentCursorLine
            // At the start of a non-empty layout line, with at least two characters from the
            // cursor on, the header state is read from the character after the cursor. The
            // character before belongs to the previous line. Layout lines are visual lines, so a
            // wrapped line counts too.
            if (currentLine != -1) {
                val lineStart: Int = layout?.getLineStart(currentLine) ?: -1
                val lineEnd: Int = layout?.getLineEnd(currentLine) ?: -1
                if (lineStart == selStart && lineStart < lineEnd &&
                    (selEnd + 1) < (text?.length ?: 0)
                ) {
                    val spansAtSelection =
                        text.getGivenSpansAt(
                            MarkdownStyles.HEADER,
                            start = selStart,
                            end = selEnd + 1
                        )
                    if (spansAtSelection.isNotEmpty()) {
                        val uniqueSpans = spansAtSelection.distinctBy { it.javaClass }
                        markdownStylesState[MarkdownStyles.HEADER] =
                            uniqueSpans.any { it.javaClass == HeaderSpan::class.java }
                    }
                }
            }
            styleChangeListener?.onStyleChanged(markdownStylesState)
        } else if (selStart < selEnd) {
            // The range case: a style counts as active only when isTextCompletelyStyled shows it
            // covers the whole range, each inline style checked on its own span class.
            paragraphStyles?.let { ParagraphStyle().processParagraphStylesStates(it, selStart, selEnd) }
            val isCodeBlockStyled = markdownStylesState?.get(MarkdownStyles.CODE_BLOCK) == true
            if (!isCodeBlockStyled) {
                val spansAtSelection =
                    text
                        .getGivenSpansAt(*supportedMarkdownStyles, start = selStart, end = selEnd)
                if (spansAtSelection.isNotEmpty()) {
                    var styledSpans =
                        spansAtSelection.filter { it.javaClass == StrongEmphasisSpan::class.java }
                    markdownStylesState[MarkdownStyles.BOLD] =
                        isTextCompletelyStyled(styledSpans, selStart, selEnd)
                    styledSpans =
                        spansAtSelection.filter { it.javaClass == EmphasisSpan::class.java }
                    markdownStylesState[MarkdownStyles.ITALIC] =
                        isTextCompletelyStyled(styledSpans, selStart, selEnd)
                    styledSpans =
                        spansAtSelection.filter { it.javaClass == StrikethroughSpan::class.java }
                    markdownStylesState[MarkdownStyles.STRIKETHROUGH] =
                        isTextCompletelyStyled(styledSpans, selStart, selEnd)
                    styledSpans =
                        spansAtSelection.filter { it.javaClass == CodeSpan::class.java }
                    markdownStylesState[MarkdownStyles.CODE_INLINE] =
                        isTextCompletelyStyled(styledSpans, selStart, selEnd)
                    styledSpans =
                        spansAtSelection.filter { it.javaClass == HeaderSpan::class.java }
                    markdownStylesState[MarkdownStyles.HEADER] =
                        isTextCompletelyStyled(styledSpans, selStart, selEnd)
                    styledSpans =
                        spansAtSelection.filter { it.javaClass == LinkSpan::class.java }
                    markdownStylesState[MarkdownStyles.LINK] =
                        isTextCompletelyStyled(styledSpans, selStart, selEnd)
                }
            }
            styleChangeListener?.onStyleChanged(markdownStylesState)
        }
    }

    /**
     * The visual line of selectionStart in the current layout, or -1 without a selection or
     * layout.
     */
    private val currentCursorLine: Int
        get() {
            return if (selectionStart > -1 && layout != null)
                layout.getLineForOffset(selectionStart)
            else -1
        }

    /**
     * Clears every state, then pushes the map.
     */
    private fun resetStyleButtons() {
        supportedMarkdownStyles?.let {
            for (style in it) {
                markdownStylesState[style] = false
            }
        }
        styleChangeListener?.onStyleChanged(markdownStylesState)
    }

    /**
     * Like resetStyleButtons, but leaves styles whose isOpeningSyntaxOnlyStyle is true unchanged.
     */
    private fun resetStyleButtonsAfterSyntaxRemoved() {
        supportedMarkdownStyles?.let {
            for (style in it) {
                if (!style.selrofenStyle.isOpeningSyntaxOnlyStyle)
                    markdownStylesState[style] = false
            }
        }
        styleChangeListener?.onStyleChanged(markdownStylesState)
    }

    /**
     * Clears all states except the given one, which keeps its current value.
     */
    private fun resetStyleButtonsExceptGivenStyle(styleToExclude: MarkdownStyles) {
        supportedMarkdownStyles?.let {
            for (style in it.filter { it != styleToExclude }) {
                markdownStylesState[style] = false
            }
        }
        styleChangeListener?.onStyleChanged(markdownStylesState)
    }

    /**
     * Removes each span. When any of them maps back to ORDERED_LIST through getStyleFromSpanClass,
     * the items after end are renumbered. start and end default to the view's current selection.
     */
    private fun removeSpans(
        spans: Array<out Any>,
        start: Int = selectionStart,
        end: Int = selectionEnd
    ) {
        spans.forEach {
            text.removeSpan(it)
        }

        if (spans.any { it.javaClass.getStyleFromSpanClass() == MarkdownStyles.ORDERED_LIST }) {
            // Update the numbers of the ordered list items that follow
            ParagraphStyle().processOrderedListItemChanged(
                start,
                end
            )
        }
    }

    // Returns the indexes modifier
    private fun removeGivenStylesInRange(
        styles: Array<MarkdownStyles> = supportedMarkdownStyles,
        start: Int,
        end: Int
    ): Int {
        // Returns how many empty line characters were deleted, so callers can shorten their end
        // index. Every span of the given styles overlapping start..end is removed, and the parts
        // outside the range are styled again. Paragraph styles keep a one-character gap on each
        // side: a quote over 0..30 cleared for 10..20 is set again over 0..9 and 21..30. Inline
        // styles resume exactly at start and end.
        var indexesModifier = 0
        text?.let { spannable ->
            val spansInRange = spannable.getGivenSpansAt(*styles, start = start, end = end)
            for (span in spansInRange) {
                val spanStart = spannable.getSpanStart(span)
                val spanEnd = spannable.getSpanEnd(span)
                spannable.removeSpan(span)
                span.javaClass.getStyleFromSpanClass()?.let {
                    if (it.selrofenStyle.isParagraphStyle) {
                        // Reapply paragraph style to text without the selected range
                        // if there is text before and/or after
                        if (spanStart < start - 1)
                        // Text before range
                            this.setStyle(it, spanStart, start - 1)
                        if (spanEnd > end + 1)
                        // Text after range
                            this.setStyle(it, end + 1, spanEnd)

                        // Remove the empty line character of the style if it is inside the range
                        if (start > -1 && end < spannable.length) {
                            // Runs only while end is below the text length. The first
                            // emptyStyleUnicode inside start..end is deleted, at most one per
                            // span, without re-setting the text.
                            val indexOfEmptyChar = spannable.subSequence(start, end)
                                .indexOfAny(
                                    listOf(it.selrofenStyle.emptyStyleUnicode)
                                )
                            if (indexOfEmptyChar > -1) {
                                val emptyCharIndex = indexOfEmptyChar + start
                                if (emptyCharIndex < spannable.length) {
                                    ParagraphStyle().deleteEmptyLineChar(
                                        emptyCharIndex,
                                        emptyCharIndex + 1
                                    )
                                    indexesModifier++
                                }
                            }
                        }

                    } else {
                        // Reapply style to text without the selected range
                        // if there is text before and/or after
                        if (spanStart < start)
                        // Text before range
                            this.formatText(it, spanStart, start)
                        if (spanEnd > end)
                        // Text after range
                            this.formatText(it, end, spanEnd)
                    }
                }
            }
        }

        return indexesModifier
    }

    /**
     * Enable Markdown composer tools and initialize the listener for style text change
     * @param markdownV2Enabled whether the markdown setting is enabled
     */
    fun setTextWatcher(markdownV2Enabled: Boolean = true) {
        // With false nothing is attached and typed text stays unstyled. With true it also installs
        // a movement method that keeps ClickableSpans clickable while the text is selectable.
        if (markdownV2Enabled) {
            movementMethod = EnhancedMovementMethod().getsInstance()
            textWatcher = createTextWatcher()
            textWatcher?.let { addTextChangedListener(it) }
        }
    }

    /**
     * Converts the text content with Markdown styles to plain text with Markdown syntax
     */
    fun convertMarkdownToText(resetStyleButtons: Boolean = true): String {
        if (resetStyleButtons) {
            resetStyleButtons()
        }
        text?.let {
            val newEditable = SpannableStringBuilder(it).also {
                EscapeCharacterStyle().addEscapeCharacters(it)
                supportedMarkdownStyles.forEach { styles ->
                    styles.selrofenStyle.convertMarkdownToText(it)
                }
            }
            return newEditable.toString()
        }
        return ""
    }

    /**
     * Edits no text; it collects a prefill and asks the listener. Applying uses the selected text
     * as title and no url. Removing takes title and url from the link at, or just before, the
     * cursor. Without a listener nothing happens.
     */
    private fun triggerLinkStyle(applyLink: Boolean) {
        text?.let { spannedText ->
            var title: String? = null
            var url: String? = null
            if (applyLink) {
                if (selectionStart < selectionEnd) {
                    title = spannedText.subSequence(selectionStart, selectionEnd).toString()
                }
            } else {
                linkFormatter.getCurrentLinkSpan()?.let {
                    val linkStart = spannedText.getSpanStart(it)
                    val linkEnd = spannedText.getSpanEnd(it)
                    title = spannedText.subSequence(linkStart, linkEnd).toString()
                    url = it.link
                }
            }
            styleChangeListener?.showLinkEditor(title, url, applyLink)
        }
    }

    /**
     * Save the link into the editor
     */
    fun formatLink(
        title: String,
        url: String,
        applyLink: Boolean,
        cancelled: Boolean = false
    ) {
        // Delegates to LinkFormatter; with cancelled set, only the listener is notified.
        linkFormatter.formatLink(title, url, applyLink, cancelled)
    }

    /**
     * @return whether the list style at the selection could be further indented
     */
    fun isListIndentPossible(): Boolean {
        return nestedListsFormatter.isIndentPossible()
    }

    /**
     * @return whether the list style at the selection could be further outdented
     */
    fun isListOutdentPossible(): Boolean {
        return nestedListsFormatter.isOutdentPossible()
    }

    /**
     * Indents a list of the given style at the current selection
     *
     * @return true if there was a list and the indentation was successful.
     */
    fun triggerNestedListIndent(): Boolean {
        return nestedListsFormatter.indent()
    }

    /**
     * Outdents a list of the given style at the current selection
     *
     * @return true if there was a list and the outdentation was successful.
     */

    fun triggerNestedListOutdent(start: Int = selectionStart): Boolean {
        return nestedListsFormatter.outdent(start)
    }

    /**
     * Listens for style buttons change
     * @param listener the listener object
     */
    fun setStyleChangedListener(listener: StyleChangedListener) {
        this.styleChangeListener = listener
    }

    /**
     * Applies link edits on this view's text and keeps the LINK state in step.
     */
    private inner class LinkFormatter {

        /**
         * Inserts or removes link from the text
         */
        fun formatLink(
            title: String,
            url: String,
            applyLink: Boolean,
            cancelled: Boolean = false
        ) {
            if (!cancelled) {
                text?.let { spannable ->
                    if (applyLink) {
                        val titleText: CharSequence = title.ifEmpty { url }
                        val newLinkTitle = SpannableStringBuilder(titleText)
                        var linkUrl = url
                        if (!linkUrl.startsWith("http", ignoreCase = true))
                            linkUrl = "https://$linkUrl"

                        var linkStart = selectionStart
                        var replaceStart = selectionStart
                        var replaceEnd = selectionEnd

                        // When the cursor or selection touches an existing link, that link's whole
                        // text is replaced and its span removed; otherwise the selection is
                        // replaced.
                        val currentLinkSpan = getCurrentLinkSpan()
                        if (currentLinkSpan != null) {
                            linkStart = spannable.getSpanStart(currentLinkSpan)
                            replaceStart = linkStart
                            replaceEnd = spannable.getSpanEnd(currentLinkSpan)
                            spannable.removeSpan(currentLinkSpan)
                        }
                        // The title's markdown syntax is turned into spans before insertion.
                        // replace runs with the text watcher attached, so the watcher also sees
                        // this insertion.
                        val markdownSpannedTitle = formatLinkTitle(newLinkTitle)
                        spannable.replace(
                            replaceStart,
                            replaceEnd,
                            markdownSpannedTitle
                        )
                        val styleArgs = mapOf("url" to linkUrl)
                        // The link span covers the inserted title's length and carries the url.
                        // The cursor then moves after it and the link state turns on.
                        this@SelrofenEditText.setStyle(
                            MarkdownStyles.LINK,
                            linkStart,
                            linkStart + markdownSpannedTitle.length,
                            styleArgs
                        )
                        this@SelrofenEditText.setSelection(linkStart + markdownSpannedTitle.length)
                        markdownStylesState[MarkdownStyles.LINK] = true
                    } else {
                        // Removing drops only the span; the title text stays.
                        getCurrentLinkSpan()?.let {
                            spannable.removeSpan(it)
                            markdownStylesState[MarkdownStyles.LINK] = false
                        }
                    }
                }
            }
            styleChangeListener?.onStyleChanged(markdownStylesState)
        }

        /**
         * Runs each style's parseSyntax on a separate Editable copy, then removeSyntax deletes the
         * characters marked as syntax, leaving styled text without markers.
         */
        fun formatLinkTitle(titleText: SpannableStringBuilder): SpannableStringBuilder {
            val currentText: Editable = Editable.Factory().newEditable(titleText)
            for (style in supportedMarkdownStyles) {
                style.selrofenStyle.parseSyntax(currentText)
            }

            currentText.removeSyntax()
            return SpannableStringBuilder(currentText)
        }

        /**
         * With a bare cursor the search starts one character earlier, so a cursor right after a
         * link still finds it. Only the first span returned is used.
         */
        fun getCurrentLinkSpan(): LinkSpan? {
            var start = selectionStart
            var end = selectionEnd
            // Check if there is only a cursor but the text before it is part of the span.
            if ((start == end) && start > 0) {
                start -= 1
            }
            val linkSpans = text.getSpans(start, end, LinkSpan::class.java)
            return if (linkSpans.isNotEmpty())
                linkSpans.first()
            else null
        }
    }

    /**
     * List levels run from 1 to 5. Each action inspects only the first list span in the paragraphs
     * around the selection and re-creates it with a new listLevel.
     */
    private inner class NestedListsFormatter {

        /**
         * Returns list spans of either kind over the paragraph bounds around start..end.
         */
        fun getListStylesForSelection(start: Int, end: Int): List<Any> {
            val listStart = text.getIndexParagraphStart(start)
            val listEnd = text.getIndexParagraphEnd(end)
            return text.getGivenSpansAt(
                *listStyles,
                start = listStart,
                end = listEnd
            )
        }

        /**
         * @return whether the list style at the selection could be further indented
         */
        fun isIndentPossible(): Boolean {
            if (selectionStart > -1) {
                val spans: List<Any> =
                    getListStylesForSelection(selectionStart, selectionEnd)
                if (spans.isNotEmpty()) {
                    // Indent is possible from levels 1 to 4, so 5 is the deepest level reachable;
                    // outdent is possible from 2 to 5.
                    val listLevel = if (spans[0].javaClass ==
                        MarkdownStyles.ORDERED_LIST.selrofenStyle.spanClass)
                            (spans[0] as OrderedListSpan).level
                        else (spans[0] as UnorderedListSpan).level
                    return listLevel in 1..4
                }
            }
            return false
        }

        /**
         * @return whether the list style at the selection could be further outdented
         */
        fun isOutdentPossible(): Boolean {
            if (selectionStart > -1) {
                val spans: List<Any> =
                    getListStylesForSelection(selectionStart, selectionEnd)
                if (spans.isNotEmpty()) {
                    val listLevel =
                        if (spans[0].javaClass ==
                            MarkdownStyles.ORDERED_LIST.selrofenStyle.spanClass)
                            (spans[0] as OrderedListSpan).level
                        else (spans[0] as UnorderedListSpan).level
                    return listLevel in 2..5
                }
            }
            return false
        }

        /**
         * Indents a list of the given style at the current selection
         *
         * @return true if there was a list and the indentation was successful.
         */
        fun indent(): Boolean {
            // The span is removed and set again over the same range with listLevel + 1. For
            // ordered lists the following items are renumbered twice, once for the new level and
            // once for the old one, so items of both levels after the selection get new numbers.
            if (selectionStart > -1) {
                val spans: List<Any> =
                    getListStylesForSelection(selectionStart, selectionEnd)
                if (spans.isNotEmpty()) {
                    if (spans[0].javaClass ==
                        MarkdownStyles.ORDERED_LIST.selrofenStyle.spanClass) {
                        val span = spans[0] as OrderedListSpan
                        val listLevel = span.level
                        // At level 5 nothing changes and false is returned.
                        if (listLevel < 5) {
                            val spanStart = text.getSpanStart(span)
                            val spanEnd = text.getSpanEnd(span)
                            val styleArgs = mapOf("listLevel" to listLevel + 1)
                            text.removeSpan(span)
                            setStyle(
                                MarkdownStyles.ORDERED_LIST,
                                spanStart,
                                spanEnd,
                                styleArgs
                            )
                            ParagraphStyle().processOrderedListItemChanged(
                                selectionStart,
                                selectionEnd,
                                listLevel + 1
                            )
                            ParagraphStyle().processOrderedListItemChanged(
                                selectionStart,
                                selectionEnd,
                                listLevel
                            )

                            styleChangeListener?.onStyleChanged(markdownStylesState)

                            return true
                        }
                    }
                    else {
                        // Unordered lists need no renumbering, only the listener update.
                        val span = spans[0] as UnorderedListSpan
                        val listLevel = span.level
                        if (listLevel < 5) {
                            val spanStart = text.getSpanStart(span)
                            val spanEnd = text.getSpanEnd(span)
                            val styleArgs = mapOf("listLevel" to listLevel + 1)
                            text.removeSpan(span)
                            setStyle(MarkdownStyles.UNORDERED_LIST, spanStart, spanEnd, styleArgs)
                            styleChangeListener?.onStyleChanged(markdownStylesState)

                            return true
                        }
                    }
                }
            }
            return false
        }

        /**
         * Outdents a list of the given style at the current selection
         *
         * @return true if there was a list and the outdentation was successful.
         */
        fun outdent(outdentStart: Int = selectionStart): Boolean {
            // outdentStart differs from selectionStart when afterTextChanged calls with its own
            // index; the lookup range then shrinks to that single point. Renumbering still uses
            // the view's selection.
            if (outdentStart > -1) {
                val outdentEnd = if (outdentStart == selectionStart)
                    selectionEnd else outdentStart
                val spans: List<Any> =
                    getListStylesForSelection(outdentStart, outdentEnd)
                if (spans.isNotEmpty()) {
                    if (spans[0].javaClass ==
                        MarkdownStyles.ORDERED_LIST.selrofenStyle.spanClass) {
                        val span = spans[0] as OrderedListSpan
                        val listLevel = span.level
                        // Level 1 cannot go lower, so false is returned; afterTextChanged then
                        // deletes the repeated style characters instead.
                        if (listLevel > 1) {
                            val spanStart = text.getSpanStart(span)
                            val spanEnd = text.getSpanEnd(span)
                            val styleArgs = mapOf("listLevel" to listLevel - 1)
                            text.removeSpan(span)
                            setStyle(MarkdownStyles.ORDERED_LIST, spanStart, spanEnd, styleArgs)
                            ParagraphStyle().processOrderedListItemChanged(
                                selectionStart,
                                selectionEnd,
                                listLevel - 1
                            )
                            ParagraphStyle().processOrderedListItemChanged(
                                selectionStart,
                                selectionEnd,
                                listLevel
                            )

                            styleChangeListener?.onStyleChanged(markdownStylesState)

                            return true
                        }
                    }
                    else {
                        val span = spans[0] as UnorderedListSpan
                        val listLevel = span.level
                        if (listLevel > 1) {
                            val spanStart = text.getSpanStart(span)
                            val spanEnd = text.getSpanEnd(span)
                            val styleArgs = mapOf("listLevel" to listLevel - 1)
                            text.removeSpan(span)
                            setStyle(MarkdownStyles.UNORDERED_LIST, spanStart, spanEnd, styleArgs)
                            styleChangeListener?.onStyleChanged(markdownStylesState)

                            return true
                        }
                    }
                }
            }
            return false
        }
    }

    /**
     * Each edit helper here detaches textWatcher first and re-attaches it last, so its own inserts
     * and deletes neither set flags nor restyle text.
     */
    private inner class ParagraphStyle {

        fun insertEmptyLineChar(style: MarkdownStyles) {
            textWatcher?.let { removeTextChangedListener(it) }
            // The local selectionEnd is the paragraph end found from the cursor. If it equals the
            // cursor, nothing follows in the paragraph: an empty line character is inserted and
            // styled over selectionStart - 1..selectionStart. Otherwise non-code-block styles are
            // set again from the cursor to the paragraph end, and a code block with text after the
            // cursor is left alone.
            val selectionEnd = text.getIndexParagraphEnd(selectionStart)
            if (selectionEnd == selectionStart) {
                // add an empty char and apply the style to it
                text.insert(selectionStart, style.selrofenStyle.emptyStyleUnicode)
                if (style != MarkdownStyles.CODE_BLOCK) {
                    setStyle(style, selectionStart - 1, selectionStart)
                } else {
                    formatText(style, selectionStart - 1, selectionStart)
                }
            } else if (style != MarkdownStyles.CODE_BLOCK) {
                removeGivenStylesInRange(
                    arrayOf(style), selectionStart, selectionEnd
                )
                setStyle(style, selectionStart, selectionEnd)
            }
            // processOrderedListItemChanged may re-attach the watcher, so it is detached again
            // before the text is re-set.
            if (style == MarkdownStyles.ORDERED_LIST) {
                processOrderedListItemChanged(
                    selectionStart,
                    selectionEnd
                )
                textWatcher?.let { removeTextChangedListener(it) }
            }
            // The cursor offset is captured before setText and restored after it.
            val selectionStartPosition: Int = selectionStart
            setText(text)
            setSelection(selectionStartPosition)
            textWatcher?.let { addTextChangedListener(it) }
        }

        /**
         *  Deletes characters in a given range and inserts a new line if needed
         *
         *  @param start the start index of the range
         *  @param end the end index of the range
         *  @param insertEmptyLine whether to insert a new line
         */
        fun deleteCharsInRange(start: Int, end: Int, insertEmptyLine: Boolean = false) {
            // With insertEmptyLine a line break replaces the deleted range and the cursor lands
            // after it: deleting 8..10 leaves the cursor at 9, otherwise at 8.
            textWatcher?.let { removeTextChangedListener(it) }
            text.delete(start, end)
            var cursorPosition = start
            if (insertEmptyLine) {
                text.insert(start, "\n")
                cursorPosition += 1
            }

            setText(text)
            setSelection(cursorPosition)
            textWatcher?.let { addTextChangedListener(it) }
        }

        /**
         * Unlike the other helpers, it neither re-sets the text nor moves the cursor.
         */
        fun deleteEmptyLineChar(start: Int, end: Int) {
            textWatcher?.let { removeTextChangedListener(it) }
            text.delete(start, end)
            textWatcher?.let { addTextChangedListener(it) }
        }

        /**
         * Inserts a line break at the cursor, then re-sets the text and restores the cursor offset
         * read after the insertion.
         */
        fun insertNewlineChar() {
            textWatcher?.let { removeTextChangedListener(it) }
            text.insert(selectionStart, "\n")

            val position = selectionStart
            setText(text)
            setSelection(position)
            textWatcher?.let { addTextChangedListener(it) }
        }

        /**
         * Works on the paragraph bounds around the selection. It does nothing for an empty
         * paragraph or when no paragraph span is found, leaving the states onSelectionChanged
         * cleared. With a cursor a style is active when any span of its class is present; with a
         * range the paragraphs must be completely styled, line breaks excepted.
         */
        fun processParagraphStylesStates(
            styles: Array<MarkdownStyles>,
            selStart: Int,
            selEnd: Int
        ) {
            if (selStart > -1 && selEnd <= text.length) {
                val selStartPosition = text.getIndexParagraphStart(selStart)
                val selEndPosition = text.getIndexParagraphEnd(selEnd)
                if (selStartPosition != selEndPosition) {
                    val spansAtSelection =
                        text.getGivenSpansAt(*styles, start = selStartPosition, end = selEndPosition)
                    if (spansAtSelection.isNotEmpty()) {
                        for (style in paragraphStyles) {
                            val styledSpans =
                                spansAtSelection.filter { span -> span.javaClass == style.selrofenStyle.spanClass }
                            if (selStart != selEnd)
                                markdownStylesState[style] =
                                    isTextCompletelyStyled(
                                        styledSpans,
                                        selStartPosition,
                                        selEndPosition,
                                        true
                                    )
                            else markdownStylesState[style] = styledSpans.isNotEmpty()
                        }
                        styleChangeListener?.onStyleChanged(markdownStylesState)
                    }
                }
            }
        }

        /**
         * Renumbers the ordered list spans that follow the given selection end.
         */
        fun processOrderedListItemChanged(
            currentSelection: Int,
            selEnd: Int,
            listLevel: Int? = null
        ) {
            // The level to renumber is the given one, else the level of the previous line at
            // selEnd + 1, else 1.
            val currentListLevel = listLevel ?: text.getPreviousLineListLevelIfPossible(
                selEnd + 1
            ) ?: 1
            // Walks forward one paragraph at a time. The ordered span in the paragraph after
            // selEnd is re-created with listNumber 1 and the current level when its level matches,
            // then the walk recurses from that span's end. Spans of other levels are passed over.
            // The walk stops at the first paragraph without an ordered span, or near the end of
            // the text.
            if ((selEnd + 1) < text.length) {
                val nextParagraphEnd = text.getIndexParagraphEnd(selEnd + 1)
                val spans = text.getSpans(
                    selEnd + 1,
                    nextParagraphEnd,
                    MarkdownStyles.ORDERED_LIST.selrofenStyle.spanClass
                )
                if (spans.isNotEmpty()) {
                    val span = spans.first() as OrderedListSpan
                    val spanStart = text.getSpanStart(span)
                    val spanEnd = text.getSpanEnd(span)
                    if (currentListLevel == span.level) {
                        val styleArgs: Map<String, Any> = mapOf(
                            "listNumber" to 1,
                            "listLevel" to currentListLevel
                        )
                        // Each restyled item re-sets the text with the watcher detached and
                        // returns the cursor to currentSelection.
                        textWatcher?.let { removeTextChangedListener(it) }
                        text.removeSpan(span)
                        setStyle(MarkdownStyles.ORDERED_LIST, spanStart, spanEnd, styleArgs)
                        setText(text)
                        setSelection(currentSelection)
                        textWatcher?.let { addTextChangedListener(it) }
                    }
                    processOrderedListItemChanged(currentSelection, spanEnd, currentListLevel)
                }
            }
        }

        /**
         * Runs after a line break was deleted and two paragraphs merged. Spans are looked up from
         * the paragraph start to selEnd, the part before the former break. Paragraph styles found
         * there are set again over the whole merged paragraph; if none are found, all paragraph
         * styles are stripped from it.
         */
        fun processStylesWhenParagraphChanged(selStart: Int, selEnd: Int) {
            if (selStart > -1 && selEnd < text.length && currentCursorLine != -1) {
                val selStartPosition = text.getIndexParagraphStart(selStart)
                val selEndPosition = text.getIndexParagraphEnd(selEnd)
                if (selStartPosition != selEndPosition) {
                    val spansAtSelection =
                        text.getGivenSpansAt(*paragraphStyles, start = selStartPosition, end = selEnd)
                    if (spansAtSelection.isNotEmpty()) {
                        for (style in paragraphStyles) {
                            val styledSpans =
                                spansAtSelection.filter { it.javaClass == style.selrofenStyle.spanClass }
                            if (styledSpans.isNotEmpty()) {
                                when (style) {
                                    // A code block strips every supported style from the merged
                                    // paragraph, then covers it again, shortened by the number of
                                    // empty line characters removed.
                                    MarkdownStyles.CODE_BLOCK -> {
                                        val codeBlockDifference =
                                            this@SelrofenEditText.removeGivenStylesInRange(
                                                supportedMarkdownStyles,
                                                selStartPosition,
                                                selEndPosition
                                            )
                                        setStyle(
                                            style,
                                            selStartPosition,
                                            selEndPosition - codeBlockDifference
                                        )
                                        markdownStylesState[style] = true
                                    }
                                    // Quote and lists remove their own span, then strip paragraph
                                    // styles from the cursor to the adjusted end, which is the
                                    // text joined from the next paragraph. Finally the style is
                                    // set again over the whole merged paragraph.
                                    MarkdownStyles.QUOTE -> {
                                        // Remove the style from the paragraph and reapply for
                                        // the new paragraph. The paragraph is with the new line char inserted
                                        val quoteDifference =
                                            this@SelrofenEditText.removeGivenStylesInRange(
                                                arrayOf(style),
                                                selStartPosition,
                                                selEndPosition
                                            )
                                        this@SelrofenEditText.removeGivenStylesInRange(
                                            paragraphStyles,
                                            selEnd,
                                            selEndPosition - quoteDifference
                                        )
                                        setStyle(style, selStartPosition, selEndPosition - quoteDifference)
                                        markdownStylesState[style] = true
                                    }
                                    MarkdownStyles.ORDERED_LIST -> {
                                        // Reuse the number of the first ordered list
                                        // span of the paragraph
                                        val currentListSpan = styledSpans.first() as OrderedListSpan
                                        val styleArgs : Map<String, Any> = mapOf(
                                            "listNumber" to currentListSpan.number
                                        )

                                        // Remove the style from the paragraph and reapply for
                                        // the new paragraph. The paragraph is with the new line char inserted
                                        val listDifference =
                                            this@SelrofenEditText.removeGivenStylesInRange(
                                                arrayOf(style),
                                                selStartPosition,
                                                selEndPosition
                                            )
                                        this@SelrofenEditText.removeGivenStylesInRange(
                                            paragraphStyles,
                                            selEnd,
                                            selEndPosition - listDifference
                                        )
                                        // processOrderedListItemChanged then renumbers the items
                                        // after the merged paragraph.
                                        setStyle(style, selStartPosition, selEndPosition - listDifference, styleArgs)

                                        // If there are ordered lists after the current line,
                                        // their numbers should be updated.
                                        processOrderedListItemChanged(
                                            selectionStart,
                                            selEndPosition
                                        )

                                        // Each style found is switched on, and the listener
                                        // receives the whole map once at the end.
                                        markdownStylesState[style] = true
                                    }
                                    MarkdownStyles.UNORDERED_LIST -> {
                                        // Remove the style from the paragraph and reapply for
                                        // the new paragraph which is the paragraph with the new line char inserted
                                        val listDifference =
                                            this@SelrofenEditText.removeGivenStylesInRange(
                                                arrayOf(style),
                                                selStartPosition,
                                                selEndPosition
                                            )
                                        this@SelrofenEditText.removeGivenStylesInRange(
                                            paragraphStyles,
                                            selEnd,
                                            selEndPosition - listDifference
                                        )
                                        setStyle(style, selStartPosition, selEndPosition - listDifference)
                                        markdownStylesState[style] = true
                                    }
                                    else -> {}
                                }
                            }
                        }
                    } else {
                        // Remove all paragraph styles from the new paragraph
                        this@SelrofenEditText.removeGivenStylesInRange(
                            paragraphStyles,
                            selStartPosition,
                            selEndPosition
                        )
                    }
                    styleChangeListener?.onStyleChanged(markdownStylesState)
                }
            }
        }
    }
}

/**
 * Marks a range as markdown syntax; removeSyntax later deletes the characters under each such
 * span.
 */
fun Editable.setSyntaxStyle(start: Int, end: Int) {
    this.setSpan(SyntaxSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
}

/**
 * Spans are first copied into a list. Each position is read after any earlier deletions, so it
 * matches the current text. Zero-length or out-of-range spans are only removed. Returns true when
 * at least one character was deleted.
 */
fun Editable.removeSyntax(): Boolean {
    var spansRemoved = false
    this.getSpans(0, this.length, SyntaxSpan::class.java)?.toList()?.forEach {
        val start = this.getSpanStart(it)
        val end = this.getSpanEnd(it)
        this.removeSpan(it)
        if (start < end && start > -1 && end <= this.length) {
            this.delete(start, end)
            spansRemoved = true
        }
    }
    return spansRemoved
}
