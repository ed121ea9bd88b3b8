/*
 * Describes the dashboard's bottom navigation: every item, the enabled subset as a list and by id,
 * tab positions and toolbar menu ids.
 */
package com.selrofen.enterprise.dashboard

interface BottomNavDashboardController {

    val allItems: List<BottomNavMenuItem>

    val enabledBottomNavItems: List<BottomNavMenuItem>

    val enabledBottomNavItemsMap: Map<Int, BottomNavMenuItem>

    val roomsIndex: Int // tab_rooms

    val privateChatsIndex: Int // tab_dms

    val contactsIndex: Int // tab_contacts

    val toolbarMenuItems: Set<Int>
}
