/*
 * Holds the category and the direction that a file directory listing is sorted by.
 */
package com.selrofen.enterprise.chat.rooms

data class FileDirectorySortingState(
        val sortCategory: DirectorySortCategory,
        val sortOrder: DirectorySortOrder
)
