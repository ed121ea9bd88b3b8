package com.selrofen.enterprise.dashboard

import androidx.annotation.IdRes
import androidx.annotation.MenuRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

/**
 * Represents an item in the app's dashboard bottom navigation bar.
 *
 * [id] Must match the id from the navigation menu defined in res/menu/
 * [title] String resource id of the item's title
 * [menuIds] Set of menu item ids to add to the Selrofen toolbar.
 * [isEnabled] Determines whether item will be displayed
 * [fragmentFactory] Factory method to instantiate a new fragment
 */
data class BottomNavMenuItem(
    @IdRes val id: Int,
    @StringRes val title: Int,
    @MenuRes val menuIds: Set<Int> = emptySet(),
    val isEnabled: Boolean = true,
    val fragmentFactory: () -> Fragment
)
