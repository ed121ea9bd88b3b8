/*
 * Exposes the stored search query history as a readable and replaceable list.
 */
package com.selrofen.search

interface SearchManager {
    var searchResults: List<SearchQuery>
}
