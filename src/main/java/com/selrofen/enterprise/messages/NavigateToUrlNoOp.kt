/*
 * Supplies a URL navigation callback that does nothing when invoked.
 */
package com.selrofen.enterprise.messages

internal object NavigateToUrlNoOp : () -> Unit {
    override fun invoke() {
    }
}
