/*
 * Header row model that is equal by text and clear-unread flag. Its hash uses only the text, which
 * stays consistent because equal headers have equal text.
 */
package com.selrofen.enterprise.dashboard.adapter

open class DashboardHeaderModel(
    val headerText: CharSequence,
    val showClearUnreadButton: Boolean
) {

    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other !is DashboardHeaderModel) return false
        if (headerText != other.headerText) return false
        if (showClearUnreadButton != other.showClearUnreadButton) return false

        return true
    }

    override fun hashCode(): Int {
        return headerText.hashCode()
    }
}
