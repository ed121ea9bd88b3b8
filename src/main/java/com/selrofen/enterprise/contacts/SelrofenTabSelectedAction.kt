package com.selrofen.enterprise.contacts

/**
 * Stateless no-op callback; invoking it has no effect, so callers may run it any number of times.
 */
object SelrofenTabSelectedAction : () -> Unit {

    override fun invoke() {
        // Nothing to do for selrofen
    }
}
