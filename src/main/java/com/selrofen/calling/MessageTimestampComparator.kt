/*
 * Sorts messages by their full timestamp in microseconds, ascending, so a sorted list starts with
 * the earliest message.
 */
package com.selrofen.calling

import com.lanbetro.interfaces.SelrofenMessageInterface

import kotlin.comparisons.compareValues

class MessageTimestampComparator : Comparator<SelrofenMessageInterface> {
    override fun compare(first: SelrofenMessageInterface, second: SelrofenMessageInterface): Int {
        return compareValues(first.fullTimestampMicros(), second.fullTimestampMicros())
    }
}
