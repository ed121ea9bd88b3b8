/*
 * Computes every controller value once, at construction, from the given item list. Enabled items
 * keep their input order, and each tab index is a position within that enabled list.
 */
package com.selrofen.enterprise.dashboard

import com.selrofen.enterprise.R

class BottomNavDashboardControllerImpl(
    override val allItems: List<BottomNavMenuItem>
) : BottomNavDashboardController {

    override val enabledBottomNavItems: List<BottomNavMenuItem> = allItems.filter { it.isEnabled }

    /**
     * associateBy keeps the last item when two enabled items share an id.
     */
    override val enabledBottomNavItemsMap: Map<Int, BottomNavMenuItem> = enabledBottomNavItems.associateBy { it.id }

    /**
     * indexOfFirst gives -1 when the tab is absent or disabled; with rooms disabled first and dms
     * second in allItems, privateChatsIndex is 0.
     */
    override val roomsIndex: Int                 // tab_rooms
        = enabledBottomNavItems.indexOfFirst { it.id == R.id.tab_rooms }
    override val privateChatsIndex: Int          // tab_dms
        = enabledBottomNavItems.indexOfFirst { it.id == R.id.tab_dms }
    override val contactsIndex: Int              // tab_contacts
        = enabledBottomNavItems.indexOfFirst { it.id == R.id.tab_contacts }

    /**
     * Includes menu ids of disabled items too; the set merges repeats.
     */
    override val toolbarMenuItems: Set<Int> = allItems.flatMap { it.menuIds }.toSet()
}
