package com.selrofen.enterprise.contacts

/**
 * Stateless no-op used where a tab-selected action is required but none applies.
 */
object SetupTabsTabSelectedAction : () -> Unit {

    override fun invoke() {
        // Do nothing here
    }
}
