
/*
 * Extension helpers for strings and spannable text: a JSON object check, QR code bitmap rendering,
 * grouping a recovery key into blocks, and preparing message text for display. highlightText
 * colors case-insensitive search hits, then passes its builder to highlightMentions, which swaps
 * mention ranges for display names with a color or touch span, and then deletes cut ranges from
 * that result. updateMentions does the same swap on a plain String without spans. Mention and cut
 * ranges are applied from the highest start index down, so each edit leaves the indexes of the
 * ranges still waiting untouched. filterRanged lists every delimiter match with its position.
 */
package com.selrofen.enterprise.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.lanbetro.interfaces.SelrofenUserInterface
import com.selrofen.enterprise.helpers.UserDialogTouchableSpan
import com.selrofen.enterprise.messages.model.Mention
import com.selrofen.enterprise.messages.model.TextCut
import kotlin.ranges.IntRange
import org.json.JSONObject
import timber.log.Timber

/**
 * True only when the string parses as a JSON object; a JSON array such as "[1]" or any parse
 * failure gives false.
 */
fun String.isJson(): Boolean {
    return try {
        JSONObject(this)
        true
    } catch (ex: Exception) {
        false
    }
}

fun String.generateQRCode(
    size: Int = 256,
    foregroundColor: Int = Color.BLACK,
    backgroundColor: Int = Color.WHITE
): Bitmap {
    // Any encoding failure is logged and falls through to the blank bitmap below, so callers get a
    // Bitmap instead of an encoding exception.
    try {
        // Generate the QR code matrix
        val hints = mapOf(EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M)
        // Uses medium error correction; the bitmap below is sized from the matrix rather than from
        // size.
        val matrix = QRCodeWriter().encode(this, BarcodeFormat.QR_CODE, size, size, hints)

        // Convert the matrix to a bitmap
        val bmp = Bitmap.createBitmap(matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
        for (y in 0 until matrix.height) {
            for (x in 0 until matrix.width) {
                // Set modules get foregroundColor and the rest get backgroundColor, with one
                // setPixel call per pixel.
                if (matrix[x, y]) {
                    bmp.setPixel(x, y, foregroundColor)
                } else {
                    bmp.setPixel(x, y, backgroundColor)
                }
            }
        }
        return bmp
    } catch (ex: Exception) {
        Timber.e(ex)
    }
    // Fallback bitmap of size by size pixels with nothing drawn on it.
    return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
}

/**
 * Inserts a space before every fourth character and, when addNewLine is set, a line break in its
 * place before every twentieth. Example: 24 characters give "ABCD EFGH IJKL MNOP QRST", a line
 * break, then "UVWX"; with addNewLine false, index 20 gets a space, because 20 is also a multiple
 * of 4.
 */
fun String.formatAsRecoveryKey(addNewLine: Boolean = true): String {
    val sb = StringBuilder()
    for ((index, character) in this.toCharArray().withIndex()) {
        // No separator goes before the first character, so the result never starts with a space or
        // line break.
        if (index > 0 && index != length) {
            if (index % 20 == 0 && addNewLine) {
                sb.append("\n")
            } else if (index % 4 == 0) {
                sb.append(" ")
            }
        }
        sb.append(character)
    }
    return sb.toString()
}

fun CharSequence.highlightText(
    context: Context,
    selfUser: SelrofenUserInterface,
    highlightColor: Int,
    mentions: List<Mention> = emptyList(),
    searchTerm: String = "",
    textCuts: List<TextCut> = emptyList()
): CharSequence {
    // Works on a SpannableStringBuilder copy, so the receiver itself is not changed; empty input
    // comes back as that copy with nothing applied.
    val cs = SpannableStringBuilder(this)
    if (cs.isNotEmpty()) {
        // Highlight any search result
        if (searchTerm.isNotEmpty()) {
            var index = 0
            // The search is case-insensitive and restarts just past each hit, so matches never
            // overlap: searching "aa" in "aaaa" colors 0..2 and 2..4.
            while (cs.indexOf(searchTerm, index, true).also { index = it } > -1) {
                val color = ForegroundColorSpan(highlightColor)
                val start = index
                val end = index + searchTerm.length
                cs.setSpan(
                    color,
                    start,
                    end,
                    0
                )
                index += searchTerm.length
                if (index == -1 || index >= cs.length) {
                    break
                }
            }
        }
        // Mentions are expanded before cuts, so cut indexes are checked against the text after
        // mention replacement.
        val formattedString = cs.highlightMentions(context, selfUser, mentions, highlightColor)

        // Remove the cut ranges
        textCuts.sortedByDescending { it.startIndex }.forEach { (startIndex, endIndex) ->
            // Bound check the start and end indexes
            if (startIndex < 0 || endIndex > formattedString.length || startIndex > endIndex) {
                // Cuts that fall outside the current text or have start after end are skipped
                // silently.
                return@forEach
            }
            // A removal that throws is ignored, and the remaining cuts still run.
            try {
                val replacement = ""
                formattedString.replace(startIndex, endIndex, replacement)
            } catch (_: Exception) {
            }
        }

        return formattedString
    }
    return cs
}

fun SpannableStringBuilder.highlightMentions(
    context: Context,
    selfUser: SelrofenUserInterface,
    mentions: List<Mention>,
    highlightColor: Int
) = apply {
    if (isEmpty()) return@apply
    mentions.sortedByDescending { it.startIndex }.forEach { (userId, displayName, startIndex, endIndex) ->
        // Bound check the start and end indexes
        if (startIndex < 0 || endIndex > length) {
            return@forEach
        }
        try {
            if (userId == "@all") {
                val replacement = "$displayName"
                replace(startIndex, endIndex, replacement)
                val color = ForegroundColorSpan(highlightColor)
                setSpan(
                    color,
                    startIndex,
                    startIndex + replacement.length,
                    0
                )
            } else {
                val replacement = "@$displayName"
                replace(startIndex, endIndex, replacement)
                // The span covers the length of the replacement text, not the original range.
                if (userId == selfUser.serverIdHash) {
                    val color = ForegroundColorSpan(highlightColor)
                    setSpan(
                        color,
                        startIndex,
                        startIndex + replacement.length,
                        0
                    )
                } else {
                    setSpan(
                        UserDialogTouchableSpan(context, userId),
                        startIndex,
                        startIndex + replacement.length,
                        0
                    )
                }
            }
        } catch (_: Exception) {
        }
    }
}

/**
 * Makes the same replacements as highlightMentions, but into a plain StringBuilder and with no
 * spans; empty text or an empty mention list returns the receiver unchanged.
 */
fun String.updateMentions(mentions: List<Mention>): String {
    if (this.isEmpty() || mentions.isEmpty()) return this
    val formattedString = StringBuilder(this)
    mentions.sortedByDescending { it.startIndex }.forEach { (userId, displayName, startIndex, endIndex) ->
        // Bound check the start and end indexes
        if (startIndex < 0 || endIndex > length) {
            return@forEach
        }
        try {
            if (userId == "@all") {
                val replacement = "$displayName"
                formattedString.replace(startIndex, endIndex, replacement)
            } else {
                val replacement = "@$displayName"
                formattedString.replace(startIndex, endIndex, replacement)
            }
        } catch (_: Exception) {
        }
    }
    return formattedString.toString()
}

/**
 * Returns each occurrence of each delimiter with its inclusive index range, ordered by start.
 * Example: "a,b;c" with "," and ";" gives (",", 1..1) and then (";", 3..3). The shouldFilter
 * pre-check is always case-insensitive, and when no delimiter occurs at all, the result is an
 * empty list.
 */
fun CharSequence.filterRanged(delimiters: Array<String>, ignoreCase: Boolean = true): List<Pair<String, IntRange>> {
    val shouldFilter = delimiters.any { contains(it, true) }
    return if (shouldFilter) {
        val resultList = ArrayList<Pair<String, IntRange>>()
        delimiters.forEach { delimiter: String ->
            var actualIndex = 0
            val delimiterLength: Int = delimiter.length
            do {
                val index = indexOf(delimiter, actualIndex, ignoreCase)
                if (index == -1) {
                    break
                } else {
                    // The search resumes after the whole delimiter, so matches of one delimiter
                    // never overlap, though matches of different delimiters can.
                    actualIndex = index + delimiterLength
                }
                resultList.add(Pair(delimiter, IntRange(index, actualIndex - 1)))
            } while (0 <= actualIndex && actualIndex <= this.length)
        }
        // sortedBy is stable, so matches of different delimiters at the same start keep the order
        // of the delimiters array.
        resultList.sortedBy { it.second.first }
    } else emptyList()
}
