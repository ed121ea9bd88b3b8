/*
 * Predicate that accepts only an AppCompatTextView whose text equals the given name; any other
 * view type is rejected.
 */
package com.selrofen.enterprise.chat

import android.view.View

import androidx.appcompat.widget.AppCompatTextView

class TitleTextViewFilter(private val name: String) : (View) -> Boolean {
    override fun invoke(view: View): Boolean {
        return view is AppCompatTextView && view.text == name
    }
}
