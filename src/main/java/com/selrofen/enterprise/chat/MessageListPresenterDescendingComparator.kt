/*
 * Orders messages by descending fullTimestampMicros by swapping the operands to compareValues, so
 * larger timestamps sort first.
 */
package com.selrofen.enterprise.chat

import com.lanbetro.interfaces.SelrofenMessageInterface

internal class MessageListPresenterDescendingComparator : Comparator<SelrofenMessageInterface> {
  override fun compare(lhs: SelrofenMessageInterface, rhs: SelrofenMessageInterface): Int =
    compareValues(rhs.fullTimestampMicros(), lhs.fullTimestampMicros())
}
