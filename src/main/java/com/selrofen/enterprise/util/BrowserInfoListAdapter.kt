/*
 * Fills the rows of a single-choice dialog with BrowserInfo items. The platform adapter inflates
 * or reuses android's select_dialog_item row, and getView then writes the browser's label into it
 * and puts the browser's icon at the row's start.
 */
package com.selrofen.enterprise.util

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.selrofen.registration.BrowserInfo

/**
 * Lists browsers (icon and label) for the dialog that asks which one opens the sign-in page.
 */
class BrowserInfoListAdapter(context: Context, browsers: List<BrowserInfo>) :
    ArrayAdapter<BrowserInfo>(context, android.R.layout.select_dialog_item, android.R.id.text1, browsers) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        // With no item at this position, the row goes back just as the platform adapter filled it.
        val browser = getItem(position) ?: return view
        view.findViewById<TextView>(android.R.id.text1)?.apply {
            text = browser.label
            val size = ContextUtils.toDp(context, 32)
            // setCompoundDrawablesRelative draws the icon at its current bounds, so they are set
            // first. Relative means the icon sits on the start side, which follows the layout
            // direction.
            browser.icon.setBounds(0, 0, size, size)
            setCompoundDrawablesRelative(browser.icon, null, null, null)
            compoundDrawablePadding = ContextUtils.toDp(context, 12)
        }
        return view
    }
}
