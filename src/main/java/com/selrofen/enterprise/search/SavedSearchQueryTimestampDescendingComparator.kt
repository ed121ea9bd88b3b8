/*
 * Orders SearchQuery items newest first by timestamp; comparing b before a gives descending order.
 */
package com.selrofen.enterprise.search

class SavedSearchQueryTimestampDescendingComparator<T> : java.util.Comparator<kotlin.Any> {
    override fun compare(a: kotlin.Any?, b: kotlin.Any?): kotlin.Int = kotlin.comparisons.compareValues(
      (b as com.selrofen.search.SearchQuery).timestamp,
      (a as com.selrofen.search.SearchQuery).timestamp)
}
