package com.selrofen.enterprise.chat.rooms

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import androidx.appcompat.app.AlertDialog

class EditNameTextWatcher(private val dialog: AlertDialog, private val input: EditText) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    /**
     * The positive button is enabled only when the input holds something other than leading and
     * trailing whitespace.
     */
    override fun afterTextChanged(s: Editable) {
        val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        val text = input.text.toString()
        var firstChar = 0
        var lastChar = text.length - 1
        var isFindingFirstChar = true
        // Scans inward from both ends; characters at or below a space count as whitespace. For
        // example, "  ab " trims to "ab".
        while (firstChar <= lastChar) {
            val value = if (isFindingFirstChar) text[firstChar] else text[lastChar]
            val isWhitespace = value <= ' '
            if (isFindingFirstChar) {
                if (!isWhitespace) {
                    isFindingFirstChar = false
                } else {
                    firstChar++
                }
            } else {
                if (!isWhitespace) {
                    break
                } else {
                    lastChar--
                }
            }
        }
        // An all-whitespace or empty text leaves firstChar past lastChar, giving an empty
        // substring and a disabled button.
        val substring = text.subSequence(firstChar, lastChar + 1).toString()
        positiveButton.isEnabled = !TextUtils.isEmpty(substring)
    }
}
