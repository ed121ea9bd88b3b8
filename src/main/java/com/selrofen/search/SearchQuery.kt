/*
 * One remembered search: the text entered and the time it was saved.
 */
package com.selrofen.search

data class SearchQuery(
    val query: String,
    val timestamp: Long
)
