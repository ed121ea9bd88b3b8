/*
 * Orders messages by ascending fullTimestampMicros, so smaller timestamps sort first and equal
 * values compare as zero.
 */
package com.selrofen.enterprise.chat

import com.lanbetro.interfaces.SelrofenMessageInterface

internal class MessageListPresenterAscendingComparator : Comparator<SelrofenMessageInterface> {
  override fun compare(lhs: SelrofenMessageInterface, rhs: SelrofenMessageInterface): Int =
    compareValues(lhs.fullTimestampMicros(), rhs.fullTimestampMicros())
}
