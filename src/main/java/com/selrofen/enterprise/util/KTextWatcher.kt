/*
 * Adapts the three TextWatcher callbacks to optional lambdas. Each setup method stores a block in
 * a private field, and each override invokes its stored block, if any, with the arguments Android
 * passes.
 */
package com.selrofen.enterprise.util

import android.text.Editable
import android.text.TextWatcher

/**
 * A TextWatcher set up with blocks: `KTextWatcher().apply { afterTextChanged { ... } }`. Unset
 * callbacks do nothing.
 */
class KTextWatcher : TextWatcher {

    /**
     * The fields share their names with the setup methods; Kotlin allows a property and a function
     * to share a name, and the overrides are overloads with different parameters.
     */
    private var beforeTextChanged: ((CharSequence?, Int, Int, Int) -> Unit)? = null
    private var onTextChanged: ((CharSequence?, Int, Int, Int) -> Unit)? = null
    private var afterTextChanged: ((Editable?) -> Unit)? = null

    /**
     * Calling a setup method again replaces the earlier block, so only one block per callback is
     * kept.
     */
    fun beforeTextChanged(block: (CharSequence?, Int, Int, Int) -> Unit) {
        beforeTextChanged = block
    }

    fun onTextChanged(block: (CharSequence?, Int, Int, Int) -> Unit) {
        onTextChanged = block
    }

    fun afterTextChanged(block: (Editable?) -> Unit) {
        afterTextChanged = block
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        beforeTextChanged?.invoke(s, start, count, after)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        onTextChanged?.invoke(s, start, before, count)
    }

    override fun afterTextChanged(s: Editable?) {
        afterTextChanged?.invoke(s)
    }
}
