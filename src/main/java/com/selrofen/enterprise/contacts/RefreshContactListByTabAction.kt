/*
 * A no-op action: invoking it does nothing and returns Unit.
 */
package com.selrofen.enterprise.contacts

object RefreshContactListByTabAction : () -> Unit {
    override fun invoke() {
    }
}
