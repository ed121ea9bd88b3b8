/*
 * Forwards static calls of the form StringUtils.x(text, ...) to String and CharSequence
 * extensions, passing every argument through. It adds only default values for the optional
 * arguments.
 */
package com.selrofen.enterprise.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.lanbetro.interfaces.SelrofenUserInterface
import com.selrofen.enterprise.messages.model.Mention
import com.selrofen.enterprise.messages.model.TextCut

/**
 * Call form `StringUtils.x(text, ...)` of the string extensions in StringUtils.kt, as callers use it.
 */
object StringUtils {

    /**
     * With only text given, the extension gets size 256, a black foreground and a white
     * background.
     */
    @JvmStatic
    fun generateQRCode(text: String, size: Int = 256, foregroundColor: Int = Color.BLACK, backgroundColor: Int = Color.WHITE): Bitmap =
        text.generateQRCode(size, foregroundColor, backgroundColor)

    /**
     * @param areHyphensIncluded passed on as the line-break choice of String.formatAsRecoveryKey
     */
    @JvmStatic
    fun formatAsRecoveryKey(text: String, areHyphensIncluded: Boolean = true): String =
        text.formatAsRecoveryKey(areHyphensIncluded)

    /**
     * The text moves from first argument to receiver; the other arguments keep their order. The
     * defaults are no mentions, an empty search term and no cuts.
     */
    @JvmStatic
    fun highlightText(
        text: CharSequence,
        context: Context,
        selfUser: SelrofenUserInterface,
        highlightColor: Int,
        mentions: List<Mention> = emptyList(),
        searchTerm: String = "",
        textCuts: List<TextCut> = emptyList()
    ): CharSequence = text.highlightText(context, selfUser, highlightColor, mentions, searchTerm, textCuts)

    /**
     * Matching ignores case unless ignoreCase is false.
     */
    @JvmStatic
    fun filterRanged(text: CharSequence, delimiters: Array<String>, ignoreCase: Boolean = true): List<Pair<String, IntRange>> =
        text.filterRanged(delimiters, ignoreCase)
}
