/*
 * Receives taps and long presses on a search result row.
 */
package com.selrofen.enterprise.adapters

import com.selrofen.search.SearchResult

interface SearchResultClickListener {
    fun onSearchResultClicked(user: SearchResult)
    fun onSearchResultLongClicked(user: SearchResult)
}
