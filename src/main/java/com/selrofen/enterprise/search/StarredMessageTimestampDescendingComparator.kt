/*
 * Orders MessageModel items newest first by timestamp, because b is passed to compareValues before
 * a; non-MessageModel arguments fail the cast.
 */
package com.selrofen.enterprise.search

class StarredMessageTimestampDescendingComparator<T> : java.util.Comparator<kotlin.Any> {
    override fun compare(a: kotlin.Any?, b: kotlin.Any?): kotlin.Int = kotlin.comparisons.compareValues(
      (b as com.selrofen.enterprise.messages.model.MessageModel).timestamp,
      (a as com.selrofen.enterprise.messages.model.MessageModel).timestamp)
}
