/*
 * Receives taps and long presses on a contact row.
 */
package com.selrofen.enterprise.adapters

import com.lanbetro.selrofen.contacts.Contact

interface ContactClickListener {
    fun onContactClicked(contact: Contact)
    fun onContactLongClicked(contact: Contact)
}
