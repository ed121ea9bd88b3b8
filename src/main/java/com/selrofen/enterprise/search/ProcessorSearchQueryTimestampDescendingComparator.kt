/*
 * Orders SearchQuery items newest first by timestamp, since b's timestamp is passed to
 * compareValues first.
 */
package com.selrofen.enterprise.search

class ProcessorSearchQueryTimestampDescendingComparator<T> : java.util.Comparator<kotlin.Any> {
    override fun compare(a: kotlin.Any?, b: kotlin.Any?): kotlin.Int = kotlin.comparisons.compareValues(
      (b as com.selrofen.search.SearchQuery).timestamp,
      (a as com.selrofen.search.SearchQuery).timestamp)
}
