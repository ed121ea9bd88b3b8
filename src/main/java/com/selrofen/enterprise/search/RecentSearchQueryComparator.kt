package com.selrofen.enterprise.search

import com.selrofen.search.SearchQuery

class RecentSearchQueryComparator : Comparator<SearchQuery> {
    override fun compare(p0: SearchQuery, p1: SearchQuery): Int {
        // Reversed arguments list the newest saved query first.
        return compareValues(p1.timestamp, p0.timestamp)
    }
}
