package com.selrofen.enterprise.contacts

/**
 * Stateless no-op callback, so a single shared instance serves every caller that needs a tab
 * action.
 */
object PhoneBookTabSelectedAction : () -> Unit {

    override fun invoke() {
        // Nothing to do for phone book
    }
}
