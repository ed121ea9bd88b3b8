/*
 * Reads the stored search queries through a SelrofenSearchManager built over the app database and
 * returns them newest first via RecentSearchQueryComparator.
 */
package com.selrofen.enterprise.search

import com.lanbetro.selrofen.SelrofenDBAdapter
import com.selrofen.search.SearchQuery
import com.selrofen.search.SelrofenSearchManager
import timber.log.Timber

private object RecentSearchQueriesFunction : (String) -> List<SearchQuery> {
    /**
     * The string argument is not read; the result depends only on what the database holds.
     */
    override fun invoke(it: String): List<SearchQuery> {
        Timber.d("Consolidated Search Function completed: get file messages")

        // A fresh SelrofenSearchManager is created on every call rather than kept between calls.
        val database = SelrofenDBAdapter.getDatabase()
        val searchManager = SelrofenSearchManager(database)

        return searchManager.searchResults
                .sortedWith(RecentSearchQueryComparator())
    }
}
