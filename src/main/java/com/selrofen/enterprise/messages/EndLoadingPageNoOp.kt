/*
 * Supplies a callback that does nothing when invoked.
 */
package com.selrofen.enterprise.messages

internal object EndLoadingPageNoOp : () -> Unit {
    override fun invoke() {
    }
}
