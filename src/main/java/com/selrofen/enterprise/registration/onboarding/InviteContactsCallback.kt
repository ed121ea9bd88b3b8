/*
 * Declares one callback that receives a list of email strings.
 */
package com.selrofen.enterprise.registration.onboarding

interface InviteContactsCallback {

    fun onContactsSelected(emails: List<String>)
}
