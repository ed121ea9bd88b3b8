package com.selrofen.markdown

/**
 *
 * Interface for receiving callbacks when text is cut or copied.
 *
 */
interface OnCutCopyListener {
    /**
     * Called when the user copies text.
     */
    fun onCopy(text: String)

    /**
     * Indicates that text was cut during this operation.
     */
    fun onCut(text: String)

}
