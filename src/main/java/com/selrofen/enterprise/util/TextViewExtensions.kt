/*
 * Adds a text-changed listener built from a KTextWatcher configured by init.
 */
package com.selrofen.enterprise.util

import android.widget.TextView

inline fun TextView.textWatcher(init: KTextWatcher.() -> Unit) = addTextChangedListener(KTextWatcher().apply(init))
