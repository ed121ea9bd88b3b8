package com.selrofen.markdown

import android.text.Editable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.CharacterStyle
import com.selrofen.markdown.data.EscapeCharacterStyle
import com.selrofen.markdown.data.MarkdownStyles

class MarkdownRenderer(config: MarkdownConfiguration) {

    var configuration = config
        set(configuration) {
            // Every style's selrofenStyle gets the new configuration, since they all share the
            // values() array.
            field = configuration
            field.let { nonNullConfig ->
                supportedMarkdownStyles.forEach {
                    it.selrofenStyle.configuration = nonNullConfig
                }
            }
        }

    private val supportedMarkdownStyles: Array<MarkdownStyles> = MarkdownStyles.values()

    /**
     * The property initializer runs before this block, so configuration is already set here.
     */
    init {
        for (style in supportedMarkdownStyles) {
            style.selrofenStyle.configuration = configuration
        }
    }

    /**
     * Checks if a given string consists only of newline characters.
     */
    private fun isNewline(string: String): Boolean{
        // An empty string is never treated as a newline, so an empty next or prev does not reset
        // markers.
        if (string.isEmpty()){
            return false
        }
        for (char in string){
            // Whitespace is checked first; any character other than '\n' or '\r' fails the next
            // test anyway.
            if (!char.isWhitespace()){ // If not whitespace, can't be newline
                return false
            }
            if (!(char == '\n' || char == '\r')){
                return false
            }
        }
        return true
    }

    /**
     * Checks if a given string consists only of whitespace.
     */
    private fun isSpace(string: String): Boolean{
        if (string.isEmpty()){
            return false
        }
        for (char in string){
            if (!char.isWhitespace()){
                return false
            }
        }
        return true
    }

    /**
     * Checks if the string only contains punctuation, allowing an exception for one string.
     */
    private fun isPunc(string: String, exceptFor: String? = null): Boolean {
        if (string.isEmpty()) {
            return false
        }

        if (exceptFor != null) {
            // Any occurrence of exceptFor makes the string not count as punctuation; with a
            // single-character next this rejects just that marker.
            if (string.contains(exceptFor)) {
                return false
            }
        }

        for (char in string) {
            if (!punctuationRegex.matches(char.toString())){
                return false
            }
        }

        return true
    }

    /**
     * Matches one ASCII punctuation character; isPunc checks each character on its own.
     */
    private val punctuationRegex = Regex("\\p{Punct}")

    /**
     * Checks if a given string consists only of letters and digits.
     */
    private fun isAlphaNumeric(string: String): Boolean{
        // Empty input returns false so a missing prev does not block an opening backquote.
        if (string == ""){
            return false
        }
        for (char in string){
            if (!char.isLetterOrDigit()){
                return false
            }
        }
        return true
    }

    /**
     * Returns the value of a new string given a certain start index and substring length.
     */
    private fun portion(`string`: ArrayList<MarkdownChar>, start: Int, length: Int): String{
        var nwstring = String()
        // Returns an empty string when the range would reach the last element or beyond, so a span
        // ending at the final character yields "" and the callers treat it as having no content.
        if (start + length > `string`.size - 1){
            return nwstring
        }
        else{
            // The range is inclusive, so length + 1 characters are read; for start 2 and length 3
            // this joins indices 2 to 5.
            for (i in start..(start + length)) {
                nwstring += `string`[i].value
            }
        }
        return nwstring
    }

    /**
     * Strings to represent various markdown characters.
     */
    companion object {
        private const val BoldMarker = "*"
        private const val ItalicMarker = "_"
        private const val StrikeThroughMarker = "~"
        private const val CodeMarker = "`"
        private const val BlockQuoteMarker = "```"
    }

    /**
     * Formats the markdown into spannedText
     */
    fun formatV1 (spannableString: SpannableString): SpannableStringBuilder {
        // The order matters: spans are recorded, characters flagged, then output built from both.
        val markdownString = convertStringToMarkdownString(spannableString)
        flagMarkdownCharacters(markdownString)
        return buildSpannableString(markdownString, configuration)
    }

    fun format (spannableString: SpannableString): SpannableStringBuilder {
        return parseRawMarkdownText(spannableString)
    }

    private fun parseRawMarkdownText(text: SpannableString): SpannableStringBuilder {
        val output = Editable.Factory().newEditable(text)
        // Escapes are handled before any style parses the syntax, so escaped markers are not taken
        // as markup.
        with(EscapeCharacterStyle()) { parseEscapeCharacters(output) }
        // Every style parses the same editable in enum order before the syntax is removed.
        supportedMarkdownStyles.forEach { it.selrofenStyle.parseSyntax(output) }
        output.removeSyntax()
        return SpannableStringBuilder(output)
    }

    fun parseEscapeCharacters(text: CharSequence): String {
        val output = Editable.Factory().newEditable(text)
        with(EscapeCharacterStyle()) { parseEscapeCharacters(output) }
        return output.toString()
    }

    /**
     * Spans of the input text, keyed by their start and end index.
     */
    private var existingSpansMap = HashMap<Pair<Int, Int>, Array<CharacterStyle>>()

    /**
     * Converts a spannableString to a mutable ArrayList
     */
    private fun convertStringToMarkdownString(spannableString: SpannableString): ArrayList<MarkdownChar>{
        var original = 0
        val markdownString = ArrayList<MarkdownChar>()
        for (i in spannableString) {
            val new = MarkdownChar()
            new.value = i.toString()
            new.originalIndex = original
            markdownString.add(new)
            original++
        }
        var myPos = 0
        while (myPos < spannableString.length) {
            // Walks the text in runs where the set of CharacterStyle spans is constant, storing
            // each nonempty run by its start and end index.
            val nextSpanTransition = spannableString.nextSpanTransition(myPos, spannableString.length, CharacterStyle::class.java)
            val styleSpans = spannableString.getSpans(myPos, nextSpanTransition, CharacterStyle::class.java)
            if (styleSpans.count() != 0) {
                val key = Pair(myPos, nextSpanTransition)
                // Entries stay until buildSpannableString clears the map, so formatV1 must run the
                // three steps in order on one thread.
                existingSpansMap[key] = styleSpans
            }
            myPos = nextSpanTransition
        }
        return markdownString
    }

    /**
     * Takes the markdown string and assigns formatting enums one by one.
     */
    internal fun flagMarkdownCharacters(markdownString: ArrayList<MarkdownChar>){
        if (markdownString.count() == 0){
            return
        }
        // Creates helpful previous and next strings to compare to
        var prev = String()
        var cur = String()
        var next: String

        var boldWithSpace: Boolean = false
        var boldMark: Int = -1
        var trailingSpaceItalic: Int = -1
        var strikeMark: Int = -1
        // Index where the block quote begins
        var blockQuote: Int = -1
        var blockquote: Int = 0 // Helps keep track of occurances of beginning code block
        var codeWithBackQuote = -1

        // The loop runs from -1 so the first pass only loads cur; each pass shifts prev and cur
        // forward by one, so at index i cur holds markdownString[i] and next holds
        // markdownString[i + 1].
        for (i in -1..markdownString.size){
            // The upper bound is size, one past the last index, so next is empty for the last
            // character and for the extra pass.
            if (i >= markdownString.size - 1){
                next = ""
            }
            else{
                next = markdownString[i + 1].value
            }
            if (i != -1) {
                // Check bold first since italic calculations rely on it
                if (cur == BoldMarker) {
                    if (boldMark == -1) {
                        // Bold opens only after whitespace, the text start, or a '~' or '_' that
                        // is itself open, and never after another '*'.
                        if (prev != BoldMarker && (isSpace(prev) || prev.isEmpty() || prev == StrikeThroughMarker || prev == ItalicMarker) && ((prev != ItalicMarker || trailingSpaceItalic != -1) && (prev != StrikeThroughMarker || strikeMark != -1 ))){
                            // Do not start bold on a doubled '*'
                            if (isSpace(next)){
                                boldMark = i
                                boldWithSpace = true
                            }
                            else if (next != BoldMarker) {
                                boldMark = i
                            }
                        }
                    }
                    else if (boldWithSpace){
                        // A space before this '*' means it cannot close, so it becomes the new
                        // start of bold instead.
                        if (isSpace(prev)){
                            boldMark = i
                            boldWithSpace = false
                        }
                        else if (isSpace(next) || isPunc(next, BoldMarker) || next.isEmpty() || next == StrikeThroughMarker || next == ItalicMarker || next == CodeMarker ){ // If next string can end bold
                            // Strips every marker from the span between the two '*'; for "*_*"
                            // nothing is left, so no bold is flagged and the markers stay as text.
                            if ((next != ItalicMarker || trailingSpaceItalic != -1) && portion(markdownString, boldMark, i - boldMark).replace(ItalicMarker, "", true).replace(BoldMarker, "", true).replace(StrikeThroughMarker, "", true).isNotEmpty()){
                                // A '_' after the closing '*' only counts when italic is open.
                                // Do not treat a lone '*' as markdown bold marker
                                // Marks start bold flag
                                markdownString[boldMark].formatting = MarkdownChar.FormattingOptions.Markdown
                                markdownString[boldMark].markdownFormatting = MarkdownChar.MarkDownFormatting.BoldStart
                                // Marks end bold flag
                                markdownString[i].formatting = MarkdownChar.FormattingOptions.Markdown
                                markdownString[i].markdownFormatting = MarkdownChar.MarkDownFormatting.BoldEnd
                                // Marks markers and cascading formatting
                                // Advance by one since start marker has a space after it
                                boldMark++
                                if (isSpace(markdownString[boldMark].value)){
                                    markdownString[boldMark].formatting = MarkdownChar.FormattingOptions.Markdown
                                    markdownString[boldMark].markdownFormatting = MarkdownChar.MarkDownFormatting.MarkdownSkip
                                }
                                // Reverse by one for same reason
                                if (isSpace(markdownString[(i - 1)].value)){
                                    markdownString[(i - 1)].formatting = MarkdownChar.FormattingOptions.Markdown
                                    markdownString[(i - 1)].markdownFormatting = MarkdownChar.MarkDownFormatting.MarkdownSkip
                                }
                            }
                            boldWithSpace = false
                            boldMark = -1
                        }
                        else{
                            // Two '*' in a row never start or end bold; the pair is left as text.
                            if (next == BoldMarker){ // A doubled '*' resets the bold marker
                                boldMark = -1
                            }
                            else{
                                boldMark = i
                            }
                            boldWithSpace = false
                        }
                    }
                    else{
                        if (isSpace(next) || isPunc(next, BoldMarker) || next.isEmpty() || next == StrikeThroughMarker || next == ItalicMarker || next == CodeMarker){ // If next string can end bold
                            // Same check as the space-started case: an italic marker after the
                            // close counts only while italic is open, and the span must hold more
                            // than markers.
                            if ((next != ItalicMarker || trailingSpaceItalic != -1) && portion(markdownString, boldMark, i - boldMark).replace(ItalicMarker, "", true).replace(BoldMarker, "", true).replace(StrikeThroughMarker, "", true).isNotEmpty()){
                                // A '_' after the closing '*' only counts when italic is open.
                                // Do not treat a lone '*' as markdown bold marker
                                // Marks start bold flag
                                markdownString[boldMark].formatting = MarkdownChar.FormattingOptions.Markdown
                                markdownString[boldMark].markdownFormatting = MarkdownChar.MarkDownFormatting.BoldStart
                                // Marks end bold flag
                                markdownString[i].formatting = MarkdownChar.FormattingOptions.Markdown
                                markdownString[i].markdownFormatting = MarkdownChar.MarkDownFormatting.BoldEnd
                                // Marks markers and cascading formatting
                                // Advance by one since start marker has a space after it
                                boldMark++
                                if (isSpace(markdownString[boldMark].value)){
                                    markdownString[boldMark].formatting = MarkdownChar.FormattingOptions.Markdown
                                    markdownString[boldMark].markdownFormatting = MarkdownChar.MarkDownFormatting.MarkdownSkip
                                }
                                // Reverse by one for same reason
                                if (isSpace(markdownString[(i - 1)].value)){
                                    markdownString[(i - 1)].formatting = MarkdownChar.FormattingOptions.Markdown
                                    markdownString[(i - 1)].markdownFormatting = MarkdownChar.MarkDownFormatting.MarkdownSkip
                                }
                            }
                            // Cleared whether or not bold was flagged, so a failed close does not
                            // leave a stale start for a later '*'.
                            boldMark = -1

                        }
                        else{
                            if (next == BoldMarker){ // A doubled '*' resets the bold marker
                                boldMark = -1
                            }
                            else{
                                boldMark = i
                            }
                        }
                    }
                }
                else if (cur == ItalicMarker){
                    if (trailingSpaceItalic != -1) {
                        if (!(
                                    isSpace(next) || isPunc(next, ItalicMarker) || next.isEmpty() || next == StrikeThroughMarker || next == BoldMarker || next == CodeMarker
                                    )){
                            // Do nothing if which means *italic not ended*
                        }
                        else{
                            // Verify that there are markdown characters between beginning and end
                            if (portion(markdownString, trailingSpaceItalic, i - trailingSpaceItalic).replace(ItalicMarker, "", true).replace(BoldMarker, "", true).replace(StrikeThroughMarker, "", true).isNotEmpty()){
                                // Marks important italic flag
                                markdownString[trailingSpaceItalic].formatting = MarkdownChar.FormattingOptions.Markdown
                                markdownString[trailingSpaceItalic].markdownFormatting = MarkdownChar.MarkDownFormatting.ItalicStart
                                // Marks end italic flag
                                markdownString[i].formatting = MarkdownChar.FormattingOptions.Markdown
                                markdownString[i].markdownFormatting = MarkdownChar.MarkDownFormatting.ItalicEnd
                                // Marks markers and cascading formatting
                                // Advance by one since start marker has a space after it
                                trailingSpaceItalic++
                                if (isSpace(markdownString[trailingSpaceItalic].value)){
                                    markdownString[trailingSpaceItalic].formatting = MarkdownChar.FormattingOptions.Markdown
                                    markdownString[trailingSpaceItalic].markdownFormatting = MarkdownChar.MarkDownFormatting.MarkdownSkip
                                }
                                // Reverse by one for same reason
                                if (isSpace(markdownString[(i - 1)].value)){
                                    markdownString[(i - 1)].formatting = MarkdownChar.FormattingOptions.Markdown
                                    markdownString[(i - 1)].markdownFormatting = MarkdownChar.MarkDownFormatting.MarkdownSkip
                                }
                                trailingSpaceItalic = -1
                            }
                            else{
                                trailingSpaceItalic = -1
                            }
                        }
                    }
                    else{
                        // Start italic only after whitespace, the start of the text, or an open '~' or '*' marker,
                        // and not when the next character is another '_'.
                        if (!(prev != ItalicMarker && (isSpace(prev) || prev.isEmpty() || prev == StrikeThroughMarker || prev == BoldMarker) && ((prev != BoldMarker || boldMark != -1) && (prev != StrikeThroughMarker || strikeMark != -1) && (isSpace(next) || next != ItalicMarker)))){
                        }
                        else{
                            trailingSpaceItalic = i
                        }
                    }
                }
                else if (cur == StrikeThroughMarker){
                    if (strikeMark != -1){
                        // A closing '~' must not follow whitespace, so "~a ~" does not close.
                        if ((isSpace(next) || isPunc(next) || next.isEmpty() || next == BoldMarker || next == ItalicMarker || next == CodeMarker || next == StrikeThroughMarker) && !isSpace(prev)){
                            // Skip when the next marker is a '_' or '*' that is not open, or nothing is between the markers.
                            if ((next == ItalicMarker && trailingSpaceItalic == -1) || (next == BoldMarker && boldMark == -1) || (portion(markdownString, strikeMark, i - strikeMark).replace(ItalicMarker, "", true).replace(BoldMarker, "", true).replace(StrikeThroughMarker, "", true).isEmpty())){
                            }
                            else{
                                // Marks important strikethrough flag
                                markdownString[strikeMark].formatting = MarkdownChar.FormattingOptions.Markdown
                                markdownString[strikeMark].markdownFormatting = MarkdownChar.MarkDownFormatting.StrikethroughStart
                                // Marks end strikethrough flag
                                markdownString[i].formatting = MarkdownChar.FormattingOptions.Markdown
                                markdownString[i].markdownFormatting = MarkdownChar.MarkDownFormatting.StrikethroughEnd
                                // Advance by one since start marker has a space after it
                                strikeMark++
                                if (isSpace(markdownString[strikeMark].value)){
                                    markdownString[strikeMark].formatting = MarkdownChar.FormattingOptions.Markdown
                                    markdownString[strikeMark].markdownFormatting = MarkdownChar.MarkDownFormatting.MarkdownSkip
                                }
                                // Reverse by one for same reason
                                if (isSpace(markdownString[(i - 1)].value)){
                                    markdownString[(i - 1)].formatting = MarkdownChar.FormattingOptions.Markdown
                                    markdownString[(i - 1)].markdownFormatting = MarkdownChar.MarkDownFormatting.MarkdownSkip
                                }
                            }
                            strikeMark = -1
                        }
                        else{
                            // A '~' after whitespace restarts strikethrough, otherwise it is dropped
                            if (isSpace(prev)){
                                strikeMark = i
                            }
                            else{
                                strikeMark = -1
                            }
                        }
                    }
                    else{
                        // The empty branch skips an opening '~' that follows another '~' or a
                        // character that is not whitespace, '_' or '*'.
                        if (prev == StrikeThroughMarker || !(isSpace(prev) || prev.isEmpty() || prev == ItalicMarker || prev == BoldMarker)){
                        }
                        else{
                            if ((prev == BoldMarker && boldMark == -1) || (prev == ItalicMarker && trailingSpaceItalic == -1)){

                            }
                            else{
                                if (next == StrikeThroughMarker){ // Ignore if next char is also ~
                                }
                                else{
                                    strikeMark = i
                                }
                            }
                        }
                    }
                }
                else if (cur == CodeMarker){
                    // Third backquote in a row - opens or closes the block quote
                    if (blockquote == 2){
                        if (blockQuote == -1){
                            // Only the third backquote's index is stored, so the two before it sit
                            // at blockQuote - 1 and blockQuote - 2.
                            blockQuote = i
                        }
                        else{
                            if (isSpace(next) || isPunc(next, CodeMarker) || next.isEmpty() || next == StrikeThroughMarker || next == ItalicMarker || next == BoldMarker){
                                // Marks the block quote markers
                                markdownString[blockQuote - 1].formatting = MarkdownChar.FormattingOptions.Markdown
                                markdownString[blockQuote - 1].markdownFormatting = MarkdownChar.MarkDownFormatting.MarkdownSkip
                                markdownString[blockQuote - 2].formatting = MarkdownChar.FormattingOptions.Markdown
                                markdownString[blockQuote - 2].markdownFormatting = MarkdownChar.MarkDownFormatting.MarkdownSkip
                                markdownString[blockQuote].formatting = MarkdownChar.FormattingOptions.Markdown
                                markdownString[blockQuote].markdownFormatting = MarkdownChar.MarkDownFormatting.BlockquoteStart
                                markdownString[i - 1].formatting = MarkdownChar.FormattingOptions.Markdown
                                markdownString[i - 1].markdownFormatting = MarkdownChar.MarkDownFormatting.MarkdownSkip
                                markdownString[i - 2].formatting = MarkdownChar.FormattingOptions.Markdown
                                markdownString[i - 2].markdownFormatting = MarkdownChar.MarkDownFormatting.MarkdownSkip
                                markdownString[i].formatting = MarkdownChar.FormattingOptions.Markdown
                                markdownString[i].markdownFormatting = MarkdownChar.MarkDownFormatting.BlockquoteEnd
                                // Markers flagged inside the block are reset to plain so they
                                // render literally within the block.
                                for (i in (blockQuote + 1)..(i - 3)){
                                    if (markdownString[i].formatting == MarkdownChar.FormattingOptions.Markdown){
                                        markdownString[i].formatting = MarkdownChar.FormattingOptions.Plain
                                        markdownString[i].markdownFormatting = MarkdownChar.MarkDownFormatting.None
                                    }
                                }
                                blockQuote = -1
                            }
                        }
                        // Reset after every third backquote, whether or not the block was closed.
                        blockquote = 0
                    }
                    // We are starting this block with the first of 3 `
                    else if (blockquote == 1){
                        // The count only advances while backquotes stay consecutive.
                        if (next == CodeMarker){
                            blockquote += 1
                        }
                        // If it was not 3 string marks, treat it as a normal `code block
                        else{
                            if (codeWithBackQuote == -1){
                                // A backquote after another one or after a letter or digit does not open code
                                if (prev == CodeMarker || isAlphaNumeric(prev)){

                                }
                                else if (isSpace(next) || next != CodeMarker){
                                    codeWithBackQuote = i
                                }
                                // Reverts back to thinking we are beginning code block
                                else{
                                    blockquote += 1
                                    if ((!isSpace(prev) && prev.isNotEmpty()) && (prev == StrikeThroughMarker || prev == ItalicMarker || prev == BoldMarker)){
                                    }
                                }
                            }
                            else{
                                // Marks important codeWithBackQuote flag
                                markdownString[codeWithBackQuote].formatting = MarkdownChar.FormattingOptions.Markdown
                                markdownString[codeWithBackQuote].markdownFormatting = MarkdownChar.MarkDownFormatting.CodeStart
                                // Marks end codeWithBackQuote flag
                                markdownString[i].formatting = MarkdownChar.FormattingOptions.Markdown
                                markdownString[i].markdownFormatting = MarkdownChar.MarkDownFormatting.CodeEnd

                                // Markers inside inline code are reset to plain so they render as
                                // written.
                                for (i in (codeWithBackQuote + 1)..(i - 1)){
                                    if (markdownString[i].formatting == MarkdownChar.FormattingOptions.Markdown){
                                        markdownString[i].formatting = MarkdownChar.FormattingOptions.Plain
                                        markdownString[i].markdownFormatting = MarkdownChar.MarkDownFormatting.None
                                    }
                                }
                                codeWithBackQuote = -1
                            }
                        }
                    }
                    // Only one ` - could start or end codeWithBackQuote block
                    else if (blockquote == 0) {
                        // Second backquote in a row while a block quote is open - we are closing the block
                        if (blockQuote != -1 && next == CodeMarker){
                            blockquote += 1
                        }
                        else{
                            if (codeWithBackQuote == -1){
                                // A backquote after another one or after a letter or digit does not open code
                                if (prev == CodeMarker || isAlphaNumeric(prev)){

                                }
                                else if (isSpace(next) || next != CodeMarker){
                                    codeWithBackQuote = i
                                }
                                // Reverts back to thinking we are beginning code block
                                else{
                                    blockquote += 1
                                    if ((!isSpace(prev) && prev.isNotEmpty()) && (prev == StrikeThroughMarker || prev == ItalicMarker || prev == BoldMarker)){
                                    }
                                }
                            }
                            else{
                                // Marks important codeWithBackQuote flag
                                markdownString[codeWithBackQuote].formatting = MarkdownChar.FormattingOptions.Markdown
                                markdownString[codeWithBackQuote].markdownFormatting = MarkdownChar.MarkDownFormatting.CodeStart
                                // Marks end codeWithBackQuote flag
                                markdownString[i].formatting = MarkdownChar.FormattingOptions.Markdown
                                markdownString[i].markdownFormatting = MarkdownChar.MarkDownFormatting.CodeEnd

                                for (i in (codeWithBackQuote + 1)..(i - 1)){
                                    if (markdownString[i].formatting == MarkdownChar.FormattingOptions.Markdown){
                                        markdownString[i].formatting = MarkdownChar.FormattingOptions.Plain
                                        markdownString[i].markdownFormatting = MarkdownChar.MarkDownFormatting.None
                                    }
                                }
                                codeWithBackQuote = -1
                            }
                        }
                    }
                }
                // Newline characters reset open italic, bold and inline code markers.
                else if (isNewline(cur)){
                    // Inline bold, italic and code never span a line break; strikethrough and
                    // block quotes are not reset here.
                    trailingSpaceItalic = -1
                    codeWithBackQuote = -1
                    boldMark = -1
                    boldWithSpace = false
                }

            }
            prev = cur
            cur = next
        }
    }

    /**
     * Builds the styled output from the flagged markdown characters and the spans of the input.
     */
    private fun buildSpannableString(markdownString: ArrayList<MarkdownChar>, configuration: MarkdownConfiguration): SpannableStringBuilder {
        var nwstringoutput = SpannableStringBuilder()

        val styleOptions = ArrayList<FormattingOptions>()
        var builderToSpan = SpannableStringBuilder()
        val styledSpans = SpannableStringBuilder()
        var newlinePending = false
        var spanList : Array<CharacterStyle>? = null
        for (mChar in markdownString) {
            // Plain text collected so far is flushed with the current styles before a marker
            // changes them.
            if (mChar.formatting == MarkdownChar.FormattingOptions.Markdown) {

                // We encountered a markdown character, so now we know we shoud style the
                // plain text we accumlated in 'builderToSpan'
                // set the output to have this styled text:
                if (builderToSpan.isNotEmpty()) {
                    if (newlinePending) {
                        // A block quote end sets newlinePending so the text after it starts on a
                        // new line.
                        styledSpans.append(SpannableStringBuilder("\n"))
                        newlinePending = false
                    }
                    val stringToSpan = builderToSpan.toString()
                    styledSpans.appendFormattedString(stringToSpan, styleOptions, configuration, spanList)
                }
                builderToSpan = SpannableStringBuilder("")
                // we are currently processing this markdown character
                // let's see what action we should take based on the markdown command

                when (mChar.markdownFormatting) {
                    MarkdownChar.MarkDownFormatting.BoldStart -> {
                        // styleOptions is a list, so styles stack and remove drops only the first
                        // matching entry.
                        styleOptions.add(FormattingOptions.Bold)
                    }
                    MarkdownChar.MarkDownFormatting.BoldEnd -> {
                        styleOptions.remove(FormattingOptions.Bold)
                    }
                    MarkdownChar.MarkDownFormatting.ItalicStart -> {
                        styleOptions.add(FormattingOptions.Italic)
                    }
                    MarkdownChar.MarkDownFormatting.ItalicEnd -> {
                        styleOptions.remove(FormattingOptions.Italic)
                    }
                    MarkdownChar.MarkDownFormatting.StrikethroughStart -> {
                        styleOptions.add(FormattingOptions.Strikethrough)
                    }
                    MarkdownChar.MarkDownFormatting.StrikethroughEnd -> {
                        styleOptions.remove(FormattingOptions.Strikethrough)
                    }
                    MarkdownChar.MarkDownFormatting.CodeStart -> {
                        styleOptions.add(FormattingOptions.Code)
                    }
                    MarkdownChar.MarkDownFormatting.CodeEnd -> {
                        styleOptions.remove(FormattingOptions.Code)
                    }
                    MarkdownChar.MarkDownFormatting.BlockquoteStart -> {
                        // Start the block quote on a new line
                        if (styledSpans.isNotEmpty()) {
                            styledSpans.append(SpannableStringBuilder("\n"))
                        }
                        styleOptions.add(FormattingOptions.Blockquote)
                    }
                    MarkdownChar.MarkDownFormatting.BlockquoteEnd -> {
                        styleOptions.remove(FormattingOptions.Blockquote)
                        newlinePending = true
                    }
                    else -> {

                    }
                }
            } else {
                // 'mChar' is plain text, so we should be careful about adding it into our
                // builderToSpan strign builder, so we can apply styling when we reach the end of this
                // span
                if (newlinePending) {
                    builderToSpan.append("\n")
                    newlinePending = false
                }
                if (existingSpansMap.keys.isNotEmpty()) {   // only check for spans if we have some in this text...
                    var combinedSpanFound = false
                    for (pair in existingSpansMap.keys) {
                        // A character that starts a stored span flushes the text before it with
                        // the old spanList and switches to this span's styles.
                        if (mChar.originalIndex == pair.first) {
                            // char begins a style span:
                            // first, close off anything we have accumlated before this char
                            if (builderToSpan.isNotEmpty()) {
                                val stringToSpan =
                                    builderToSpan.toString()
                                styledSpans.appendFormattedString(
                                    stringToSpan,
                                    styleOptions,
                                    configuration,
                                    spanList
                                )
                            }

                            // start the new span; the char itself is added below
                            builderToSpan = SpannableStringBuilder("")
                            spanList = existingSpansMap[pair]

                            // After this break the character itself is appended below, since
                            // combinedSpanFound is still false.
                            break
                        } else if (mChar.originalIndex == pair.second - 1) {
                            // this char ends an existing span. first add the last of the text:
                            builderToSpan.append(mChar.value)
                            // append the last of the text to our string builder with the span
                            val stringToSpan = builderToSpan.toString()

                            styledSpans.appendFormattedString(
                                stringToSpan,
                                styleOptions,
                                configuration,
                                spanList
                            )


                            builderToSpan = SpannableStringBuilder("")
                            spanList = null
                            // Marks the character as already appended so it is not added twice.
                            combinedSpanFound = true
                            break
                        }
                    }
                    if (!combinedSpanFound) {
                        builderToSpan.append(mChar.value)
                    }
                } else {
                    builderToSpan.append(mChar.value)
                }

            }
        }
        // Add any extra text to 'output'
        val stringToSpan = builderToSpan.toString()
        styledSpans.appendFormattedString(stringToSpan, styleOptions, configuration, spanList)
        nwstringoutput.append(styledSpans)
        //clear out the collected span data
        this.existingSpansMap = HashMap()
        return nwstringoutput
    }
}
