/*
 * Sorts convo models by last outgoing message timestamp, most recent first, by passing b before a
 * to compareValues; other types fail the cast.
 */
package com.selrofen.enterprise.search

class ProcessorConvoLastOutgoingDescendingComparator<T> : java.util.Comparator<kotlin.Any> {
    override fun compare(a: kotlin.Any?, b: kotlin.Any?): kotlin.Int = kotlin.comparisons.compareValues(
      (b as com.selrofen.enterprise.dashboard.SelrofenConvoModel).lastOutgoingMessageTimestamp,
      (a as com.selrofen.enterprise.dashboard.SelrofenConvoModel).lastOutgoingMessageTimestamp)
}
