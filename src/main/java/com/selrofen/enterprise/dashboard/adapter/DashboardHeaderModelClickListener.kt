/*
 * Callback handed to the header delegate for the clear-all-unread action.
 */
package com.selrofen.enterprise.dashboard.adapter

interface DashboardHeaderModelClickListener {
    fun onClearAllUnreadMessagesClicked()
}
