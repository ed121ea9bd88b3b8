package com.selrofen.enterprise.chat.mentions

import android.text.Spanned

import com.linkedin.android.spyglass.tokenization.impl.WordTokenizer
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizerConfig

import java.util.regex.Pattern

/**
 * A wrapper for the basic usage of [@] and for bot commands
 */
class MentionTokenizer @JvmOverloads constructor(
    val config: WordTokenizerConfig = WordTokenizerConfig.Builder()
        .setExplicitChars(MENTION_EXPLICIT_CHAR)
        .setMaxNumKeywords(1)
        .setThreshold(1)
        .build()
) : WordTokenizer(config) {

    /**
     * Matches a slash command addressed to a bot, such as "/help@bot": a letter first, then 2 to
     * 126 letters, digits or "-_." before the "@".
     */
    private val botCommandPattern =
        Pattern.compile("^/[\\p{L}\\p{M}][\\p{L}\\p{M}\\p{N}\\-_.]{2,126}@[\\p{L}\\p{M}\\p{N}\\-_.]*$")

    companion object {
        const val MENTION_EXPLICIT_CHAR = "@"
    }

    /**
     * Accepts a lone "@", "@" followed by a letter or digit, or a whole bot command; empty text
     * and text containing a word-breaking char are rejected.
     */
    override fun isValidMention(text: Spanned, start: Int, end: Int): Boolean {
        val potentialMatchText = text.subSequence(start, end)
        if (potentialMatchText.isEmpty()) {
            return false
        }

        val bothCharsPresent = containsWordBreakingChar(potentialMatchText)
        val onlyExplicitCharsPresent = containsExplicitChar(potentialMatchText)

        // For text that consists of only explicit chars, we want to tokenize
        // There is a special case for bot command strings which can have any number anywhere in the name
        if (!bothCharsPresent && onlyExplicitCharsPresent) {
            // Checked before the first-char test because a bot command starts with "/" rather than
            // the explicit char.
            if (botCommandPattern.matcher(potentialMatchText).matches())
                return true

            if (!isExplicitChar(potentialMatchText[0])) {
                // If the first char is not an explicit char, we don't want to allow tokenization
                return false
            } else if (potentialMatchText.length == 1) {
                // If there is only one character and it is an explicit char, we want to tokenize
                return true
            } else {
                // Otherwise, get the second character and tokenize if it is a letter or digit
                val nextChar = potentialMatchText[1]
                return Character.isLetterOrDigit(nextChar)
            }
        }
        // Any text that holds a word-breaking char, or no explicit char at all, is never a
        // mention.
        return false
    }
}
