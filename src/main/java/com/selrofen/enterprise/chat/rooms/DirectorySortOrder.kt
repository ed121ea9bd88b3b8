/*
 * Sort directions, each paired with the drawable resource shown as its icon.
 */
package com.selrofen.enterprise.chat.rooms

import com.selrofen.enterprise.R

enum class DirectorySortOrder(val orderIconRes: Int) {
    ASCENDING(R.drawable.sorting_ascending_order_icon),
    DESCENDING(R.drawable.sorting_descending_order_icon)
}
