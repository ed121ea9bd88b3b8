/*
 * Creates and binds contact rows: each row shows the contact's display name and reports clicks and
 * long clicks to the given ContactClickListener.
 */
package com.selrofen.enterprise.adapters

import android.view.ViewGroup
import com.lanbetro.selrofen.contacts.Contact
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.inflate

open class ContactDelegateAdapter(adapter: DelegateRecyclerAdapter, private val clickListener: ContactClickListener)
    : DelegateAdapter<ContactViewHolder, Contact>(adapter) {

    override fun onCreateViewHolder(parent: ViewGroup): ContactViewHolder {
        val holder = ContactViewHolder(parent.inflate(R.layout.item_native_contact))
        // The contact is looked up from the holder's position at click time, so reused holders
        // report their current contact.
        holder.itemView.setOnClickListener {
            clickListener.onContactClicked(getItem(holder))
        }

        holder.itemView.setOnLongClickListener {
            clickListener.onContactLongClicked(getItem(holder))
            // Returning true marks the long press as consumed, so it does not also fire a click.
            true
        }
        return holder
    }

    override fun onBindViewHolder(holder: ContactViewHolder, item: Contact, payload: List<Any>) {
        holder.usernameText.text = item.displayName
    }
}
