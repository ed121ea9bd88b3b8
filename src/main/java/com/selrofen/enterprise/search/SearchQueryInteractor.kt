package com.selrofen.enterprise.search

/**
 * Receives the text of a tapped previous search query.
 */
interface SearchQueryInteractor {
    /**
     * Called when a search query is clicked on
     *
     * @param searchQuery The search query that was clicked on
     */
    fun searchQueryClicked(searchQuery: String)
}
