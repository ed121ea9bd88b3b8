/*
 * Keeps its own copy of the list and rebinds everything on setItems. Headers are worked out at
 * bind time by comparing a row's uppercased initial with the row above, so each letter gets one
 * header only when the list is grouped by initial; for example Anna, adam, Bob put an A header on
 * row 0, none on row 1 and a B header on row 2.
 */
package com.selrofen.enterprise.registration.onboarding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrofen.enterprise.R
import java.util.Locale

/**
 * Phone-book contacts to invite, one row per email, with a letter header above the first row of
 * each initial. A row's check box goes through the listener, which may refuse it.
 */
class NativeContactsAdapter(private val listener: NativeContactClickListener) :
    RecyclerView.Adapter<NativeContactsAdapter.ViewHolder>() {

    private val items = mutableListOf<NativeContact>()

    /**
     * Copies the given list, so later changes to the caller's list do not reach the adapter.
     */
    fun setItems(newItems: List<NativeContact>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_native_contact_invite, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val contact = items[position]
        val initial = initialOf(contact)
        // Row 0 always gets a header; later rows get one only when their initial differs from the
        // previous row's.
        val showHeader = position == 0 || initialOf(items[position - 1]) != initial
        holder.headerLayout?.visibility = if (showHeader) View.VISIBLE else View.GONE
        // Set even when the header is hidden, so a recycled holder never shows another row's
        // letter.
        holder.headerText?.text = initial

        holder.contactText?.text = contact.email
        holder.checkBox.text = contact.name
        // Detaches the old listener, which belongs to whatever contact this holder showed before,
        // so setting the stored state does not report a click.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.isChecked = contact.isChecked
        // When the click is accepted, every row with this contact's id takes the new state, the
        // clicked one included; only the other rows are rebound, because the clicked box already
        // shows it.
        holder.checkBox.setOnCheckedChangeListener { button, isChecked ->
            if (listener.onNativeContactClicked(contact, isChecked)) {
                // Every row of the same contact shares its checked state.
                items.forEachIndexed { index, item ->
                    if (item.id == contact.id && item.isChecked != isChecked) {
                        item.isChecked = isChecked
                        if (index != holder.bindingAdapterPosition) notifyItemChanged(index)
                    }
                }
            } else {
                // When the click is refused, the listener is removed before the box is reverted,
                // so the revert is not reported as a new click; the rebind then restores the
                // stored state and attaches a fresh listener.
                button.setOnCheckedChangeListener(null)
                button.isChecked = !isChecked
                notifyItemChanged(holder.bindingAdapterPosition)
            }
        }
    }

    /**
     * A contact with an empty name is grouped under "#".
     */
    private fun initialOf(contact: NativeContact): String =
        contact.name.firstOrNull()?.toString()?.uppercase(Locale.getDefault()) ?: "#"

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Only the check box must exist in the row layout; the other views are optional and are
         * accessed through safe calls.
         */
        val headerLayout: View? = view.findViewById(R.id.headerLayout)
        val headerText: TextView? = view.findViewById(R.id.headerText)
        val checkBox: CheckBox = view.findViewById(R.id.contactCheckbox)
        val contactText: TextView? = view.findViewById(R.id.contactText)
    }
}
