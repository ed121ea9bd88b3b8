package com.selrofen.enterprise.registration.onboarding

/**
 * One email of a phone-book contact in the invite list; the id is the contact's, shared by all
 * its emails.
 */
data class NativeContact(
    val id: String,
    val name: String,
    val email: String,
    var isChecked: Boolean = false
)
