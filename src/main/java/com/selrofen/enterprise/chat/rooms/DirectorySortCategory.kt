/*
 * Sort categories for a directory listing, each holding string resource IDs for its label and for
 * the wording of its ascending and descending order.
 */
package com.selrofen.enterprise.chat.rooms

import com.selrofen.enterprise.R

enum class DirectorySortCategory(
        val nameRes: Int,
        val ascendingTextRes: Int,
        val descendingTextRes: Int
) {
    NAME(R.string.directory_sort_category_name, R.string.name_ascending_a_z, R.string.name_descending_z_a),
    DATE(R.string.directory_sort_category_date, R.string.date_ascending_oldest_top, R.string.date_descending_newest_top),
    SIZE(R.string.directory_sort_category_size, R.string.size_ascending_smallest_top, R.string.size_descending_largest_top)
}
