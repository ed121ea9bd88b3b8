/*
 * Orders MessageModel items newest first, because b's timestamp is compared before a's; any other
 * argument type fails the cast.
 */
package com.selrofen.enterprise.search

class ClockTickMessageTimestampDescendingComparator<T> : java.util.Comparator<kotlin.Any> {
    override fun compare(a: kotlin.Any?, b: kotlin.Any?): kotlin.Int = kotlin.comparisons.compareValues(
      (b as com.selrofen.enterprise.messages.model.MessageModel).timestamp,
      (a as com.selrofen.enterprise.messages.model.MessageModel).timestamp)
}
