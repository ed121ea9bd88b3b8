/*
 * Shows a list of DialIn entries in a spinner, with each row's text set to the entry's
 * description. The closed spinner and its open menu both build rows through ArrayAdapter's
 * drop-down path and then overwrite the text, so both show the same description.
 */
package com.selrofen.enterprise.meetings.details

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.selrofen.enterprise.R
import com.selrofen.networking.model.chime.DialIn

class DialInSpinnerArrayAdapter(
    private var dialIns: List<DialIn>,
    context: Context,
    resource: Int = R.layout.simple_spinner_item
) : ArrayAdapter<DialIn>(context, resource, dialIns) {
    override fun getCount() = dialIns.size

    override fun getItem(position: Int) = dialIns[position]

    // The selected item is rendered with the drop-down layout as well
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The cast needs the resource layout to be a bare TextView, or this throws
        // ClassCastException.
        val v = super.getDropDownView(position, convertView, parent) as TextView
        v.text = dialIns[position].description
        return v
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val v = super.getDropDownView(position, convertView, parent) as TextView
        v.text = dialIns[position].description
        return v
    }
}
