/*
 * Predicate that accepts an AppCompatTextView whose text differs from the conversation name;
 * GuardToolbarAction uses it to find the toolbar subtitle rather than the title.
 */
package com.selrofen.enterprise.chat

import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.lanbetro.interfaces.SelrofenConvoInterface

class SubtitleViewFilter(private val convo: SelrofenConvoInterface) : (View) -> Boolean {
    override fun invoke(view: View): Boolean {
        return view is AppCompatTextView && view.text != convo.name
    }
}
