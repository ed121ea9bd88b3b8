/*
 * A no-op action: invoking it does nothing and returns Unit.
 */
package com.selrofen.enterprise.contacts

object RemovePageListenerAction : () -> Unit {

    override fun invoke() {
    }
}
