/*
 * Sorts convo models newest first by timestamp; swapping a and b in compareValues reverses the
 * natural ascending order.
 */
package com.selrofen.enterprise.search

class ProcessorConvoTimestampDescendingComparator<T> : java.util.Comparator<kotlin.Any> {
    override fun compare(a: kotlin.Any?, b: kotlin.Any?): kotlin.Int = kotlin.comparisons.compareValues(
      (b as com.selrofen.enterprise.dashboard.SelrofenConvoModel).timestamp,
      (a as com.selrofen.enterprise.dashboard.SelrofenConvoModel).timestamp)
}
