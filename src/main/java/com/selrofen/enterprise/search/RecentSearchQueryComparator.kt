/*
 * Orders search queries newest first: timestamp 200 sorts ahead of 100.
 */
package com.selrofen.enterprise.search

import com.selrofen.search.SearchQuery

class RecentSearchQueryComparator : Comparator<SearchQuery> {
    override fun compare(first: SearchQuery, second: SearchQuery): Int {
        return compareValues(second.timestamp, first.timestamp)
    }
}
